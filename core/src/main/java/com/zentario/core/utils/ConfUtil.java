/*
 * Resolves where the running application's class files and library jars live, builds classpath
 * strings from fixed jar lists under those folders, and holds the application's configuration in a
 * static map. All of this runs once during static initialisation, in declaration order. The base
 * path and the two jar folders are computed first. The map is then filled from the bundled
 * properties file, overlaid with the configuration-center values and stamped with the startup
 * time.
 */
package com.zentario.core.utils;

import com.zentario.configcenter.service.CCConfigCenter;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 类说明：配置文件的读取
 */
public class ConfUtil {
	/**
	 * Lower-cased OS name, used only in the printed classpath messages.
	 */
	private static final String OS = System.getProperty("os.name").toLowerCase();
	private static final String PATH_SEPARATOR;

	static {
		// This is ';' on Windows and ':' elsewhere, so the joined classpaths suit the host
		// platform.
		PATH_SEPARATOR = File.pathSeparator;
	}

	/**
	 * Returns the class-path root as an absolute file-system path. If the class loader reports no
	 * root, it creates temp-libs under the working directory and uses that. A malformed root URL
	 * fails class initialisation with a RuntimeException.
	 */
	private static String resolveBasePath() {
		try {
			// 先尝试通过类加载器获取
			URL url = ConfUtil.class.getClassLoader().getResource("");
			if (url != null) {
				return Paths.get(url.toURI()).toFile().getAbsolutePath();
			}
			// 备用方案：使用项目运行目录
			String fallback = Paths.get(System.getProperty("user.dir"), "temp-libs").toString();
			new File(fallback).mkdirs();
			return fallback;
		} catch (URISyntaxException e) {
			throw new RuntimeException("解析类路径失败", e);
		}
	}

	// 动态获取不同环境的JAR包路径
	private static final String BASE_PATH = resolveBasePath();

	/**
	 * Maps a web-app layout onto a sibling jar folder: a base of /app/WEB-INF/classes gives
	 * /app/WEB-INF/lib here and /app/WEB-INF/cclib below. A base without a WEB-INF/classes segment
	 * leaves both equal to the base path.
	 */
	public static final String libhome = BASE_PATH
			.replace("WEB-INF" + File.separator + "classes", "WEB-INF" + File.separator + "lib");
	public static final String cclibhome = BASE_PATH
			.replace("WEB-INF" + File.separator + "classes", "WEB-INF" + File.separator + "cclib");


	public static String getClsClassPath() {
		// The list order becomes the classpath search order, so cclib jars are searched before lib
		// jars when a class appears in both.
		List<String> jarPaths = Arrays.asList(
				cclibhome + File.separator + "zentario.jar",
				cclibhome + File.separator + "axis.jar",
				cclibhome + File.separator + "application.jar",
				cclibhome + File.separator + "pinyin4j_2_5_0.jar",
				cclibhome + File.separator + "poi-4.1.1.jar",
				cclibhome + File.separator + "poi-ooxml-4.1.1.jar",
				libhome + File.separator + "cceg.jar",
				libhome + File.separator + "jackson-core-2.19.2.jar",
				libhome + File.separator + "jackson-databind-2.19.2.jar",
				libhome + File.separator + "fastjson-1.2.84.jar",
				libhome + File.separator + "commons-beanutils-1.9.4.jar",
				libhome + File.separator + "commons-collections-3.2.2.jar",
				libhome + File.separator + "commons-fileupload-1.5.jar",
				libhome + File.separator + "commons-io-2.7.jar",
				libhome + File.separator + "commons-lang3-3.9.jar",
				libhome + File.separator + "commons-logging-1.2.jar",
				libhome + File.separator + "dom4j-2.1.3.jar",
				libhome + File.separator + "ezmorph-1.0.6.jar",
				libhome + File.separator + "freemarker-2.3.22.jar",
				libhome + File.separator + "javassist-3.11.0.GA.jar",
				libhome + File.separator + "jaxrpc.jar",
				libhome + File.separator + "json-lib-2.4-jdk15.jar",
				libhome + File.separator + "ognl-3.0.19.jar",
				libhome + File.separator + "wsdl4j-1.6.2.jar",
				libhome + File.separator + "jakarta.servlet-api-6.0.0.jar",
				libhome + File.separator + "jcifs-1.3.17.jar",
				libhome + File.separator + "libthrift-0.17.0.jar",
				libhome + File.separator + "slf4j-api-2.0.17.jar",
                libhome + File.separator + "jakarta.annotation-api-2.1.1.jar",
				libhome + File.separator + "itextpdf-5.5.13.3.jar"
		);

		// 自动处理跨平台路径分隔符
		String userClassPath = String.join(PATH_SEPARATOR, jarPaths);

		System.out.println("Classpath (" + OS + "): " + userClassPath);
		return userClassPath;
	}

	/**
	 * Holds only the two project jars, joined the same way as in getClsClassPath.
	 */
	public static String getExpressionClassPath() {
		List<String> jars = Arrays.asList(
				cclibhome + File.separator + "zentario.jar",
				libhome + File.separator + "cceg.jar"
		);
		String classpath = String.join(PATH_SEPARATOR, jars);
		System.out.println("Expression Classpath (" + OS + "): " + classpath);
		return classpath;
	}


	/**
	 * The class-path root that tenant classes are compiled to and read from, as a path ending in
	 * a separator; without a root, temp-classes under the working directory, as the invokers'
	 * compilers use.
	 */
	public static String getClassesPath() {
		URL url = ConfUtil.class.getClassLoader().getResource("");
		if (url != null) {
			// Returns the URL's path form rather than the file path that resolveBasePath derives.
			return url.getPath();
		}
		File fallback = Paths.get(System.getProperty("user.dir"), "temp-classes").toFile();
		fallback.mkdirs();
		return fallback.getAbsolutePath() + File.separator;
	}

	public static String getCCPropertie(String key) {
		// Returns null for a key missing from the map, including when loading failed.
		return CLOUDCCRESOURCES.get(key);
	}

	public static Map<String, String> CLOUDCCRESOURCES = new HashMap<>();
	// 静态代码块，初始化的时候就加载相应的配置属性
	static {
		// If the properties file is absent, the stream is null and only the file step is skipped;
		// the configuration-center values are still loaded.
		try (InputStream inputStream = ConfUtil.class.getClassLoader().getResourceAsStream("zentario.properties");) {
			Properties p = new Properties();
			if (inputStream != null) {
				p.load(inputStream);

				for (Object key : p.keySet()) {
					if (p.get(key) != null)
						CLOUDCCRESOURCES.put(String.valueOf(key), String.valueOf(p.get(key)));

				}
			}

			//加载相应的配置中心的属性
			Map<String, String> centerConfig = CCConfigCenter.load("zentario");
			// Later puts win, so configuration-center values replace file values with the same
			// key, and the timestamp below replaces either.
			CLOUDCCRESOURCES.putAll(centerConfig);

			//设置当前的应用启动的时间戳
			CLOUDCCRESOURCES.put("startup.timestamp", String.valueOf(System.currentTimeMillis()));
		} catch (Throwable e) {
			// Any failure, including an Error, is only printed. The map keeps the entries added
			// before the failure, and class initialisation still succeeds.
			e.printStackTrace();
		}
	}

	public static long getStartupTimestamp() {
		String s = CLOUDCCRESOURCES.get("startup.timestamp");
		// Yields 0 when initialisation stopped before the timestamp was stored, or when the stored
		// value does not parse as a number.
		return s != null ? NumberUtils.toLong(s, 0) : 0;
	}

}

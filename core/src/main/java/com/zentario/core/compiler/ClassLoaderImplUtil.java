/*
 * Resolves the compiled bytes of a class by name for a class loader. It looks first in a shared
 * cache: the store from RedisDB.getInstance(), and then CCCached, whose hits are moved into the
 * RedisDB store. On a miss it reads the class file under a given directory, or asks a setup
 * service over HTTP to load the class and then reads the cache again. Bytes read from disk are
 * cached together with the top-level class's inner class files, unless save mode and the
 * skip-cache configuration both say not to. Failures surface as DevCodeException.
 */
package com.zentario.core.compiler;

import com.zentario.cclog.CCLogConstant;
import com.zentario.cclog.CCLogger;
import com.zentario.cclog.DevCodeException;
import com.zentario.core.service.CCCached;
import com.zentario.core.utils.ConfUtil;
import com.zentario.database.redis.RedisDB;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClassLoaderImplUtil {
    private static final Log log = LogFactory.getLog(ClassLoaderImplUtil.class);
    /**
     * Configuration flag that, with a usable Tomcat URL and save mode, stops bytes read from disk
     * from being cached.
     */
    private static final String COMPILE_SKIP_CACHE_ENABLED_KEY = "com.zentario.compile.skipcache";
    private static final String TOMCAT_URL_KEY = "com.zentario.tomcat.url";

    /**
     * Returns the bytes of a compiled class, or null when they are found nowhere. With isSave
     * "true" the cache is not read first, and the class file or remote service is always
     * consulted.
     */
    public static byte[] readclassBytes(String ccpath, String classname, String isSave) {
        RedisDB redisDB = RedisDB.getInstance();
        // getRaw returns null whenever isSave is "true", so the branch below runs for every
        // save-mode call and for every cache miss.
        byte[] raw = getRaw(redisDB, isSave, classname);
        if ("true".equals(isSave) || raw == null) { // 跳过缓存
            InputStream stream = null;
            try {
                // The path is plain concatenation, so ccpath must end with a separator: ccpath
                // "/classes/" and classname "a.b.Foo" give "/classes/a/b/Foo.class".
                log.debug("Compile class file reference: "+ ccpath + classname.replaceAll("\\.", "/") + ".class");
                CCLogger.devopsLogInfo(CCLogConstant.BusiType.cc_dev_code,"Compile class file reference: "+ ccpath + classname.replaceAll("\\.", "/") + ".class");
                File file = new File(ccpath + classname.replaceAll("\\.", "/") + ".class");
                if (file.exists()) {
                    stream = new FileInputStream(file);
                    // The array is sized from the file length, and readFully must fill it exactly
                    // or throw EOFException.
                    raw = new byte[(int) file.length()];
                    readFully(stream,raw);
                    if (!shouldSkipCompileCacheAdd(isSave)) {
                        redisDB.add(classname,raw);
                        // Only a top-level name (no '$') pulls in its inner classes, so a later
                        // lookup of a name such as "a.b.Foo$Bar" can be found in the cache.
                        if (classname.indexOf('$') == -1) {
                            loadInnerClasses(classname,ccpath,redisDB);
                        }
                    }
                } else {
                    Map<String,Object> result = remoteLoadClass(classname);
                    System.out.println("remoteLoadClass result: "+result);
                    // String.valueOf accepts a "result" parsed by Gson either as a JSON boolean or
                    // as the string "true".
                    if (result != null && "true".equals(String.valueOf(result.get("result")))) {
                        // Success is followed by a cache re-read through getRaw, in save mode
                        // too: the service has put the bytes in the store.
                        raw = getRaw(redisDB, null, classname);
                    }
                }
            } catch (Exception ex) {
                boolean isPrintLog = true;
                // java.beans.Introspector probes for optional BeanInfo and Customizer classes, so
                // a missing one is expected; only the log entry is suppressed when the call comes
                // from those Introspector methods.
                if (ex instanceof FileNotFoundException && (classname.endsWith("BeanInfo") || classname.endsWith("Customizer"))) {
                    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                    for (StackTraceElement stackTraceElement : stackTrace) {
                        String className = stackTraceElement.getClassName();
                        String methodName = stackTraceElement.getMethodName();
                        if ("java.beans.Introspector".equals(className) && ("findCustomizerClass".equals(methodName) || "findExplicitBeanInfo".equals(methodName))) {
                            isPrintLog = false;
                            break;
                        }
                    }
                }
                if (isPrintLog) {
                    log.error(ccpath + classname.replaceAll("\\.", "/") + ".class compile fail.", ex);
                }
                // Every failure is rethrown, logged or not, with the class file path as its
                // message.
                throw new DevCodeException(ccpath + classname.replaceAll("\\.", "/") + ".class", ex);
            } finally {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // raw can still be null here: when no setup URI is configured, when the remote call fails,
        // or when the cache has nothing after the remote call succeeded.
        return raw;
    }

    /**
     * Returns true only when all three hold: isSave is "true", the flag is "true" in any case, and
     * the Tomcat URL is neither blank nor the text "null".
     */
    private static boolean shouldSkipCompileCacheAdd(String isSave) {
        if (!"true".equals(isSave)) {
            return false;
        }
        String enabled = ConfUtil.getCCPropertie(COMPILE_SKIP_CACHE_ENABLED_KEY);
        if (!"true".equalsIgnoreCase(enabled)) {
            return false;
        }
        String tomcatUrl = ConfUtil.getCCPropertie(TOMCAT_URL_KEY);
        return StringUtils.isNotBlank(tomcatUrl) && !"null".equalsIgnoreCase(tomcatUrl.trim());
    }

    /**
     * Caches every sibling file named Outer$... .class from the outer class's directory, keyed by
     * its binary name.
     */
    private static void loadInnerClasses(String classname,String ccpath,RedisDB redisDB) {
        String basePath = ccpath + classname.replace(".", "/");
        File parentDir = new File(basePath).getParentFile();
        String outerSimpleName = new File(basePath).getName();
        
        if(parentDir == null || !parentDir.exists()) {
            return;
        }
        
        File[] classFiles = parentDir.listFiles((dir, name) -> 
            name.startsWith(outerSimpleName + "$") && name.endsWith(".class"));

        // listFiles returns null when the directory cannot be listed; in that case nothing is
        // cached.
        if(classFiles == null) return;
        
        for(File classFile : classFiles) {
            InputStream in = null;
            try {
                int len = (int) classFile.length();
                byte[] raw = new byte[len];
                in = new FileInputStream(classFile);
                readFully(in, raw);
                // The name is cut between the outer simple name and ".class". For "a.b.Foo" and
                // the file "Foo$Bar$1.class", substring(3, length - 6) gives "$Bar$1", so the key
                // is "a.b.Foo$Bar$1".
                String innerClassName = classname + classFile.getName().substring(outerSimpleName.length(), classFile.getName().length() - 6);
                redisDB.add(innerClassName, raw);
            } catch(Exception e) {
                // A failure on one file is printed and skipped, so the remaining inner classes are
                // still cached.
                e.printStackTrace();
            } finally {
                if(in != null) {
                    try {
                        in.close();
                    } catch(IOException e) {
                    }
                }
            }
        }
    }

    /**
     * POSTs the bare class name as the UTF-8 body and parses the reply as a JSON object. Returns
     * null when no setup URI is configured or an IOException occurs.
     */
    private static Map<String,Object> remoteLoadClass(String classname) {
        String setupUri = ConfUtil.getCCPropertie("com.zentario.setup.service.uri");
        if(StringUtils.isNotBlank(setupUri)) {
            String apiUrl = setupUri + "/api/class/load";
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            BufferedWriter writer = null;
            try {
                URL url = new URL(apiUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");

                connection.setDoOutput(true);
                connection.setDoInput(true);
                // Closing the output stream ends the request body before getResponseCode sends the
                // request and waits for the reply.
                try(OutputStream outputStream = connection.getOutputStream()) {
                    writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                    writer.write(classname);
                    writer.flush();
                }
                
                StringBuilder response = new StringBuilder();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                } else {
                    System.out.println("HTTP Response Code: " + connection.getResponseCode());
                }
                // On a non-200 status the response stays empty, and Gson parses an empty string to
                // null, which the caller's null check handles.
                Gson gson = new Gson();
                return gson.fromJson(response.toString(), new TypeToken<Map<String, Object>>(){}.getType());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(reader != null) {
                        reader.close();
                    }
                    if(writer != null) {
                        writer.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    
    /**
     * In save mode the cache is never read. Otherwise RedisDB is tried first, and a CCCached hit
     * is copied into RedisDB and removed from CCCached, so later lookups find it in RedisDB.
     */
    private static byte[] getRaw(RedisDB redisDB,String isSave,String classname){
        byte[] raw = null;
        if(!"true".equals(isSave)) { // 调试模式，跳过缓存
             raw=(byte[]) redisDB.get(classname);
             if(raw == null) {
                 CCCached ccached = CCCached.getInstance();
                 raw = (byte[]) ccached.get(classname);
                 if(raw != null) {
                     redisDB.add(classname, raw);
                     ccached.remove(classname);
                 }
             }
        }
        return raw;
    }

    /**
     * read may return fewer bytes than asked, so the loop continues until the array is full. A
     * negative count means the stream ended early. An empty array returns at once.
     */
    private static void readFully(InputStream inputStream,byte[] raw) throws IOException {
        int offset = 0;
        while (offset < raw.length) {
            int count = inputStream.read(raw, offset, raw.length - offset);
            if(count < 0) {
                throw new EOFException("Unexpected end of class file stream");
            }
            offset += count;
        }
    }
}

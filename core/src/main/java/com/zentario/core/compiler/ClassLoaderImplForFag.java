/*
 * Loads generated trigger and fag classes directly from .class files under ccpath and leaves every
 * other name to Tomcat's WebappClassLoader.
 */
package com.zentario.core.compiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.catalina.loader.WebappClassLoader;

/**
 * ClassLoaderImplForFag 自定义类加载器，基础上一个类加载可以随意被回收
 *
 */
public final class ClassLoaderImplForFag extends WebappClassLoader {

	private final Map<String, JavaFileObjectImplForCls> classes = new HashMap<>();

	/**
	 * Empty by default, so files resolve against the working directory. It is prefixed directly to
	 * the path, so it needs a trailing separator.
	 */
	private String ccpath="";
	
	ClassLoaderImplForFag() {

	}

	ClassLoaderImplForFag(String ccpath) {
		this.ccpath=ccpath;
	}

	ClassLoaderImplForFag(ClassLoader parentClassLoader) {
		super(parentClassLoader);
	}

	ClassLoaderImplForFag(String ccpath,ClassLoader parentClassLoader) {
		super(parentClassLoader);
		this.ccpath=ccpath;
	}

    /**
     * Matching names are defined from the file once, with no parent delegation; a later request
     * gets the class already defined, and a file that can't be read gives ClassNotFoundException.
     */
    @Override
	public Class<?> loadClass(String name) throws ClassNotFoundException {
		//其余类加载原默认方式
		if (name.contains("com.zentario.core.trigger.C") || name.contains("com.zentario.core.fag.C")) {
			Class<?> aClass = findLoadedClass(name);
			if (aClass != null) {
				return aClass;
			}
			// 获取文件的字节流
			byte[] bytes = readclassBytes(name);
			if (bytes == null) {
				throw new ClassNotFoundException(name);
			}
			aClass = defineClass(name, bytes, 0, bytes.length);
			return aClass;
	    }
		return super.loadClass(name);
	}

	private byte[] readclassBytes(String classname){
		InputStream in = null;
		byte[] bybuffer = null;
		try {
			
			// Dots become slashes: ccpath "/data/" with "com.zentario.core.fag.C1.Foo" gives
			// "/data/com/zentario/core/fag/C1/Foo.class".
			File file=new File(ccpath+classname.replaceAll("\\.", "/")+".class");
			
			in =new FileInputStream(file);
			bybuffer = new byte[(int)file.length()];
			in.read(bybuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bybuffer;
		
	}
}

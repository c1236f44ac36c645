/*
 * Compiles Java source held in memory with the system compiler and loads the resulting classes
 * through one ClassLoaderImplForCls, which getSaveInstance creates once for each instance. The
 * map-based compile builds the source objects, runs one task on the shared file manager and then
 * loads every key. The single-class overload wraps that method and adds type checks. The two
 * String overloads each run their task on a fresh file manager and then load the class themselves.
 * Every public method is synchronized, so calls on one instance run one at a time and never
 * interleave their use of the diagnostics field.
 */
package com.zentario.core.compiler;

import com.zentario.core.utils.ConfUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * CharCompilerForcls 编译类
 *
 */
public class CharCompilerForcls<T> {

	/**
	 * getSystemJavaCompiler returns null when the running platform ships no compiler. Field
	 * initializers run before the constructor body, so the check there already sees the value.
	 */
	private final JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

	/**
	 * Every class this instance loads goes through this one loader, which is made with isSave set
	 * to true. In mount mode, each new class it defines therefore also increments the per-dbIndex
	 * version counter.
	 */
	private   ClassLoaderImplForCls classLoader;
	// set up by compile
	private DiagnosticCollector<JavaFileObject> diagnostics;

	//set up by constructor
	private final StandardJavaFileManager javaFileManager;

	/**
	 * Copied from the constructor argument, and left empty when that argument is null; all compile
	 * methods pass the same list.
	 */
	private final List<String> options;

	/**
	 * The classes path of ConfUtil, the class-path root or its temp-classes fallback, becomes the
	 * path that loaded classes are read from. A null cLoader makes the loader's own defining
	 * loader the parent.
	 */
	public CharCompilerForcls(ClassLoader cLoader, Collection<String> compileOptions) {
		if (compiler == null) {
			throw new IllegalStateException(
					"系统java编译器无法找到，请确认类路径中已经包含tools.jar（注：JDK 6中默认自带，JRE 6中默认不带）。");
		}
		if(cLoader ==null){
			this.classLoader = ClassLoaderImplForCls.getSaveInstance(ConfUtil.getClassesPath(), null);
		}else{
			this.classLoader = ClassLoaderImplForCls.getSaveInstance(ConfUtil.getClassesPath(), cLoader);
		}
		options = new ArrayList<String>();
		if (compileOptions != null) {
			options.addAll(compileOptions);
		}
		// set up the diagnostic listener
		this.diagnostics = new DiagnosticCollector<JavaFileObject>();
		// Only the map-based compile uses this shared file manager. The string overloads each open
		// a fresh one and close it after the compile.
		this.javaFileManager = compiler.getStandardFileManager(null, null, null);
	}

	/**
	 * Sources with a null value are not compiled, yet every key, including those, is still
	 * requested from the loader afterwards. When called directly, this method reuses the collector
	 * set by the constructor or by the last overload, so diagnostics from earlier calls stay in
	 * it.
	 */
	public synchronized Map<String, Class<T>> compile(Map<String, CharSequence> classes) throws Exception {

		// prepare any compilation units
		List<JavaFileObject> sources=new ArrayList<>();
		for (Map.Entry<String, CharSequence> entry : classes.entrySet()) {
			String qualifiedClassName=entry.getKey();
			CharSequence javaSource=entry.getValue();
			if (javaSource != null) {
				// For "a.b.Foo", dotPos is 3 and className is "Foo"; a name with no dot is used
				// whole.
				int dotPos = qualifiedClassName.lastIndexOf('.');
				String className = dotPos == -1 ? qualifiedClassName : qualifiedClassName.substring(dotPos + 1);
				String packageName = dotPos == -1 ? "" : qualifiedClassName.substring(0, dotPos);

				JavaFileObjectImplForCls source = new JavaFileObjectImplForCls(className, javaSource) ;
				sources.add(source);
			}
		}
		// A null writer sends extra compiler output to System.err, and null class names means no
		// classes are passed for annotation processing.
		JavaCompiler.CompilationTask task = compiler.getTask(null, javaFileManager, diagnostics, options, null, sources);
		Boolean result = task.call();
		System.out.println("编译结果："+result);
		if (result == null || !result.booleanValue()) {
			// The exception carries every key of the map, not only the ones that failed, plus all
			// collected diagnostics.
			throw new CharSequenceCompilerException("Compilation failed.", classes.keySet(), diagnostics);
		}

		// Only these three exception types are wrapped; anything else thrown while loading
		// propagates unchanged.
		try {
			Map<String, Class<T>> compiled = new HashMap< >();
			// load the compiled class
			for (String qualifiedClassName : classes.keySet()) {
				compiled.put(qualifiedClassName, loadClass(qualifiedClassName));
			}
			return compiled;
		} catch (ClassNotFoundException e) {
			throw new CharSequenceCompilerException(classes.keySet(), e, diagnostics);
		} catch (IllegalArgumentException e) {
			throw new CharSequenceCompilerException(classes.keySet(), e, diagnostics);
		} catch (SecurityException e) {
			throw new CharSequenceCompilerException(classes.keySet(), e, diagnostics);
		}
	}

	/**
	 * Resets the collector first, so a failure reports only this compile. Each type must be a
	 * supertype of the new class: with types {Runnable.class} and a class that does not implement
	 * it, a ClassCastException with message "java.lang.Runnable" is thrown. An empty types array
	 * skips the check.
	 */
	public synchronized Class<T> compile(String qualifiedClassName, CharSequence javaSource, Class<?>... types)
			throws Exception {
		this.diagnostics = new DiagnosticCollector<JavaFileObject>();
		Map<String, CharSequence> classes = new HashMap<String, CharSequence>(1);
		classes.put(qualifiedClassName, javaSource);
		Map<String, Class<T>> compiled = compile(classes);
		Class<T> newClass = compiled.get(qualifiedClassName);
		for (Class<?> type : types) {
			if (!type.isAssignableFrom(newClass)) {
				throw new ClassCastException(type.getName());
			}
		}
		return newClass;
	}

	/**
	 * Compiles through a file manager opened for this call alone and closed in finally, even when
	 * the task throws. On success the class is loaded through the instance loader, so a failing
	 * load surfaces as ClassNotFoundException or another error.
	 */
	public synchronized Class<Object> compile(String qclassName, String javaSource, Class<?>[] types)
			throws Exception {
		this.diagnostics = new DiagnosticCollector<JavaFileObject>();

		Boolean result =false;
		int dotPos = qclassName.lastIndexOf('.');
		String className = dotPos == -1 ? qclassName : qclassName.substring(dotPos + 1);
		StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
		// The URI is the simple name plus ".java", so "a.b.Foo" gives the relative URI "Foo.java".
		URI classuri = new URI(className + ".java");
		JavaFileObjectImplForCls source =new JavaFileObjectImplForCls(classuri,JavaFileObject.Kind.SOURCE,javaSource);
		Iterable<? extends JavaFileObject> fileObject =  Arrays.asList(source);
		JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, diagnostics, options, null, fileObject);
		System.out.println("options===========>"+options);
		try {
			result = task.call();
		} finally {
			fileManager.close();
		}
		System.out.println("==========>" + result);
		Map<String, CharSequence> classes = new HashMap<String, CharSequence>(1);
		classes.put(qclassName, javaSource);
		if (result == null || !result.booleanValue()) {
			throw new CharSequenceCompilerException("Compilation failed.", classes.keySet(), diagnostics);
		}else{
			loadClass(qclassName);
		}
		return null;
	}

	/**
	 * Follows the same steps as the String overload of compile, except that the loaded class is
	 * returned and the diagnostics are printed before the failure exception is thrown.
	 */
	public synchronized Class<T> compileForTrigger(String qclassName, String javaSource, Class<?>[] types)
			throws Exception {
		this.diagnostics = new DiagnosticCollector<JavaFileObject>();

		Boolean result =false;
		int dotPos = qclassName.lastIndexOf('.');
		String className = dotPos == -1 ? qclassName : qclassName.substring(dotPos + 1);
		StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
		JavaFileObjectImplForCls source =new JavaFileObjectImplForCls(new URI(className + ".java"),JavaFileObject.Kind.SOURCE,javaSource);
		Iterable<? extends JavaFileObject> fileObject =  Arrays.asList(source);
		JavaCompiler.CompilationTask task = compiler.getTask(null, fileManager, diagnostics, options, null, fileObject);
		try {
			result = task.call();
		} finally {
			fileManager.close();
		}
		System.out.println("==========>" + result);
		Map<String, CharSequence> classes = new HashMap<String, CharSequence>(1);
		classes.put(qclassName, javaSource);
		if (result == null || !result.booleanValue()) {
			System.out.println("==========>" + diagnostics);
			throw new CharSequenceCompilerException("Compilation failed.", classes.keySet(), diagnostics);
		}else{
			return loadClass(qclassName);
		}
	}

	@SuppressWarnings("unchecked")
	private  Class<T> loadClass(String qualifiedClassName) throws ClassNotFoundException {
		// The unchecked cast is not checked at runtime. Which path defines the class is decided by
		// ClassLoaderImplForCls.loadClass and the configured load type.
		return (Class<T>) classLoader.loadClass(qualifiedClassName);
	}
}

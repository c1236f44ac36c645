/*
 * Compiles per-tenant source into a PeakFunction implementation at runtime and instantiates it.
 * newFunction first makes sure the tenant's fag package directory exists, then fills PeakTemplate
 * through fillTemplate. It compiles the result with the shared compiler into the classpath output
 * directory and finally calls the generated constructor that takes UserInfo. Compiler diagnostics
 * and instantiation failures are gathered into one message, logged, and thrown as a BusiException.
 */
package com.zentario.core.cls.ccpeak;

import com.zentario.core.cls.fag.FagInvoker;
import com.zentario.core.compiler.CharCompilerForcls;
import com.zentario.core.compiler.CharSequenceCompilerException;
import com.zentario.core.trigger.CCInvoker;
import com.zentario.core.utils.ConfUtil;
import com.g3cloud.common.UserInfo;
import com.zentario.core.BusiException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class PeakInvoker {
	
	private Logger logger = Logger.getLogger(PeakInvoker.class);
	File f = new File("");
	/**
	 * Built when each PeakInvoker is constructed, so if initCompiler fails, constructing the
	 * invoker fails too.
	 */
	public final CharCompilerForcls<PeakFunction> compiler= initCompiler();
	
	private CharCompilerForcls<PeakFunction> initCompiler() {
		try {
			// Compiled classes go to the root directory of the class loader that loaded CCInvoker;
			// when the loader reports no root, user.dir/temp-classes is used and created on
			// demand.
			URL rootURL = CCInvoker.class.getClassLoader().getResource("");
			String classpathURL;
			if (rootURL != null) {
				classpathURL = Paths.get(rootURL.toURI()).toFile().getAbsolutePath();
			} else {
				classpathURL = Paths.get(System.getProperty("user.dir"), "temp-classes").toString();
				new File(classpathURL).mkdirs();
			}
			// The output directory is also on the compile classpath, so new sources can reference
			// classes compiled there earlier, such as the tenant fag package.
			String classpath = ConfUtil.getClsClassPath() + File.pathSeparator + classpathURL;

			return new CharCompilerForcls<PeakFunction>(getClass().getClassLoader(), Arrays.asList("-XDuseUnsharedTable", "-d", classpathURL, "-classpath", classpath));
		} catch (Exception ex) {
			// Any setup failure is wrapped unchecked, so it surfaces at construction time rather
			// than at the first compile.
			throw new RuntimeException("初始化动态编译器失败", ex);
		}
	}

	/**
	 * 使用默认类名PeakFunctionImpl
	 */
	public PeakFunction newFunction(UserInfo userInfo, String triggerSrc) throws Exception {
		return newFunction(userInfo,null,triggerSrc);
	}
	
	public PeakFunction newFunction(UserInfo userInfo,String peakName , String triggerSrc) throws Exception {

		StringBuilder errStr = new StringBuilder();
		PeakFunction rtnInstant = null;
		try {
			
			if(peakName==null){peakName="PeakFunctionImpl";}
			
			// One package per tenant, e.g. dbIndex 7 gives com.zentario.core.ccpeak.C7.
			String packagename = "com.zentario.core.ccpeak."+"C"+userInfo.getDbIndex();
			
			//fag包目录不存在时，先编译一个空类生成该包，否则引用该包的代码无法编译
			String fagpackages = packagename.replace(".ccpeak.", ".fag.");
			// Continuing the example, this gives com/zentario/core/fag/C7 under the configured
			// classes path.
			fagpackages=fagpackages.replace(".", "/");
			String fagurl=ConfUtil.getClassesPath()+"/"+fagpackages;
			File tempfile =new File(fagurl);
			if(!tempfile.exists()){
				FagInvoker fagInvoker = new FagInvoker();
				fagInvoker.newFunction(userInfo,"Alextest","public class Alextest{}");
			}

			String source = fillTemplate(packagename,peakName, triggerSrc);
			String className = packagename + "." + peakName;

			// Any exception types other than the three caught below, such as
			// NoSuchMethodException, propagate unchanged to the caller.
			Class<PeakFunction> compiledFunction = compiler.compileForTrigger(className, source,new Class<?>[] { PeakFunction.class });
			Class<?> arglist[] = { UserInfo.class };

			
			// Relies on the public UserInfo constructor the template declares; changing that
			// signature breaks this lookup.
			Constructor<?> constructor = compiledFunction.getConstructor(arglist);
			rtnInstant = (PeakFunction) constructor.newInstance(userInfo);
		} catch (CharSequenceCompilerException ex) {
			// Diagnostics are formatted one per line; a compiler exception with no diagnostics
			// leaves errStr blank, and null is then returned.
			errStr.append(log(ex.getDiagnostics()));
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			errStr.append(String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))).append("\n");
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			errStr.append(String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))).append("\n");
			ex.printStackTrace();
		}

		// Only non-blank collected text counts as an error; otherwise the new instance is
		// returned.
		if (errStr.toString().trim().length()>0) {
			logger.error("编译错误：\n" + errStr.toString());
			throw new BusiException("编译错误：\n" + errStr.toString());
		}
		return rtnInstant;
	}

	/**
	 * Substitutes the template placeholders; with null triggerSrc the template comes back with
	 * every placeholder unreplaced.
	 */
	public String fillTemplate(String packagename, String peakName ,String triggerSrc) {
		String source = PeakTemplate.getSource();

	
		if (triggerSrc != null) {
			// Source mentioning DBMan anywhere is dropped entirely and replaced by a single
			// statement that adds an error message to the result.
			if(triggerSrc.contains("DBMan")) {
				triggerSrc="trigger.addErrorMessage(\"代码中包含非法字符[DBMan]！\");";
			}else {
				// For example, trigger.addErrorMessage("x"); becomes throw new
				// BusiException("x");, which the template's catch block then handles.
				triggerSrc = triggerSrc.replace("trigger.addErrorMessage", "throw new BusiException");
			}
			// String.replace changes every occurrence: the body, the class name in both the
			// declaration and the constructor, the package line, and the fag import, e.g.
			// com.zentario.core.fag.COLTP becomes com.zentario.core.fag.C7.
			source = source.replace("$triggerSrc",triggerSrc).replace("$PeakFunctionImpl",peakName).replace("com.zentario.core.ccpeak;",packagename+";").replace("com.zentario.core.fag.COLTP", packagename.replace(".ccpeak.",".fag.")); 
		}

	
		return source;
	}


	
	private CharSequence log(final DiagnosticCollector<JavaFileObject> diagnostics) {
		final StringBuilder msgs = new StringBuilder();
		for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
			msgs.append(formatDiagnostic(diagnostic)).append("\n");
		}
		return msgs;
	}
	/**
	 * Produces "name:line:column: KIND: message" with an empty name when the diagnostic has no
	 * source; getMessage(null) uses the default locale.
	 */
	private String formatDiagnostic(Diagnostic<? extends JavaFileObject> diagnostic) {
		final String source = diagnostic.getSource() == null ? "" : diagnostic.getSource().getName();
		return source + ":" + diagnostic.getLineNumber() + ":" + diagnostic.getColumnNumber() + ": " + diagnostic.getKind() + ": " + diagnostic.getMessage(null);
	}

}

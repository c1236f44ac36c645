/*
 * Checks user-written fag source by compiling it under a package chosen per database index. The
 * compiler is built once per instance: it writes class files into the classpath root directory, or
 * into user.dir/temp-classes when there is none, and that directory is also on its classpath.
 * newFunction rejects source containing System.exit, fills FagTemplate through fillTemplate and
 * compiles the result. Compiler diagnostics and root-cause traces are gathered into one message
 * and raised as BusiException.
 */
package com.zentario.core.cls.fag;

import com.zentario.core.compiler.CharCompilerForcls;
import com.zentario.core.compiler.CharSequenceCompilerException;
import com.zentario.core.trigger.CCInvoker;
import com.zentario.core.utils.ConfUtil;
import com.g3cloud.common.UserInfo;
import com.zentario.core.BusiException;

import java.io.File;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class FagInvoker {
    private Logger logger = Logger.getLogger(FagInvoker.class);

    /**
     * Built while the instance is constructed, so any setup failure surfaces as a RuntimeException
     * from the FagInvoker constructor.
     */
    public final CharCompilerForcls<Object> compiler = initCompiler();

    private CharCompilerForcls<Object> initCompiler() {
        try {
            URL rootUrl = CCInvoker.class.getClassLoader().getResource("");
            String classesPath;
            if (rootUrl != null) {
                // A URL that is not a file URI makes toURI or Paths.get throw, which the catch
                // below wraps.
                classesPath = Paths.get(rootUrl.toURI()).toFile().getAbsolutePath();
            } else {
                // 无类路径根目录时，使用工作目录下的 temp-classes
                classesPath = Paths.get(System.getProperty("user.dir"), "temp-classes").toString();
                new File(classesPath).mkdirs(); // 确保目录存在
            }

            // The output directory is appended so that classes compiled earlier into it can be
            // resolved by later compilations.
            String classpath = ConfUtil.getClsClassPath() + File.pathSeparator + classesPath;

            return new CharCompilerForcls<>(
                    this.getClass().getClassLoader(),
                    Arrays.asList("-XDuseUnsharedTable", "-d", classesPath, "-classpath", classpath));
        } catch (Exception e) {
            throw new RuntimeException("初始化动态编译器失败", e);
        }
    }

    /**
     * 编译期验证
     */
    public Object newFunction(UserInfo userInfo, String fagname, String triggerSrc) throws Exception {
        StringBuilder errStr = new StringBuilder();
        Object rtnInstant = null;
        try {
            //判断源码中是否包含指定内容，如果存在，则抛出异常
            if (triggerSrc.replaceAll("\\s", "").contains("System.exit(")) {
                throw new IllegalAccessException("System.exit：非法的操作!");
            }

            // For example, dbIndex 3 gives com.zentario.core.fag.C3, so the same fagname used by
            // two databases compiles to two distinct classes.
            final String packagename = "com.zentario.core.fag.C" + userInfo.getDbIndex();
            String source = this.fillTemplate(packagename, fagname, triggerSrc); //填充代码模板
            String className = packagename + "." + fagname;
            this.compiler.compile(className, source, Object.class);
        } catch (CharSequenceCompilerException ex) {
            // Each diagnostic becomes one line in the form source:line:column: KIND: message.
            errStr.append(log(ex.getDiagnostics())); //获取错误信息
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            // This also catches the System.exit rejection above, which records its root-cause
            // trace instead of propagating.
            errStr.append(String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))).append("\n");
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            errStr.append(String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))).append("\n");
            ex.printStackTrace();
        }
        // Only the three caught exception types are collected here; any other exception leaves the
        // method unchanged. Text made only of whitespace does not count as an error.
        if (errStr.toString().trim().length() > 0) {
            logger.error("编译错误：\n" + errStr.toString());
            throw new BusiException("编译错误：\n" + errStr.toString());
        }
        return rtnInstant;
    }

    /**
     * When triggerSrc is null, the template is returned with its placeholder and original package
     * line left in place.
     */
    public String fillTemplate(String packagename, String fagname, String triggerSrc) {
        String source = FagTemplate.getSource();
        if (triggerSrc != null) {
            if (triggerSrc.contains("DBMan")) //限制DBMan
            {
                // Any occurrence of DBMan discards the whole submitted source and replaces it with
                // this single statement.
                triggerSrc = "trigger.addErrorMessage(\"代码中包含非法字符[DBMan]！\");";
            }
            // The package rewrite runs after the source is inserted, so matching text inside the
            // submitted code is rewritten as well.
            source = source.replace("$triggerSrc", triggerSrc).replace("com.zentario.core.fag;", packagename + ";");
        }
        return source;
    }

    private CharSequence log(DiagnosticCollector<JavaFileObject> diagnostics) {
        StringBuilder msgs = new StringBuilder();
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            msgs.append(formatDiagnostic(diagnostic)).append("\n");
        }
        return msgs;
    }

    private String formatDiagnostic(Diagnostic<? extends JavaFileObject> diagnostic) {
        // A diagnostic without a source gets an empty name, giving a line that starts with ":".
        String source = diagnostic.getSource() == null ? "" : diagnostic.getSource().getName();
        return source + ":" + diagnostic.getLineNumber() + ":" + diagnostic.getColumnNumber() + ": " + diagnostic
                .getKind() + ": " + diagnostic.getMessage(null);
    }


}

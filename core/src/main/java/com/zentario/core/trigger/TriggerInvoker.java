/*
 * Compiles tenant-written trigger code into TriggerFunction2 instances at runtime. The compiler is
 * built once per invoker, writing classes into the classpath root and reading from that same
 * directory. newFunction screens the source, makes sure the tenant's fag package exists, wraps the
 * code through fillTemplate, compiles it under a per-tenant package and calls its UserInfo
 * constructor. log and formatDiagnostic turn compiler errors into text, and failures are reported
 * as a BusiException.
 */
package com.zentario.core.trigger;

import com.zentario.core.cls.fag.FagInvoker;
import com.zentario.core.compiler.CharCompilerForcls;
import com.zentario.core.compiler.CharSequenceCompilerException;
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

public class TriggerInvoker {
    private Logger logger = Logger.getLogger(TriggerInvoker.class);

    File f = new File("");

    /**
     * Swaps the WEB-INF/classes/ segment, so /app/WEB-INF/classes/ becomes /app/WEB-INF/cclib/; a
     * path without that exact segment, trailing slash included, stays unchanged.
     */
    public String ccpath = ConfUtil.getClassesPath().replace("WEB-INF/classes/", "WEB-INF/cclib/");//外部jar的路径
    public String ccpath_lib = ConfUtil.getClassesPath().replace("WEB-INF/classes/", "WEB-INF/lib/");//外部jar的路径

    /**
     * Built during construction, so a failing initCompiler makes the constructor throw.
     */
    public final CharCompilerForcls<TriggerFunction2> compiler = initCompiler();

    /**
     * 初始化动态编译器
     */
    private CharCompilerForcls<TriggerFunction2> initCompiler() {
        try {
            URL rootUrl = CCInvoker.class.getClassLoader().getResource("");
            String classesPath;

            if (rootUrl != null) {
                // 生产环境：classpath或部署的WEB-INF/classes
                classesPath = Paths.get(rootUrl.toURI()).toFile().getAbsolutePath();
            } else {
                // 开发环境 fallback：工作目录下的temp-classes
                classesPath = Paths.get(System.getProperty("user.dir"), "temp-classes").toString();
                new File(classesPath).mkdirs(); // 自动创建目录
            }

            // 收集所有依赖jar的classpath
            String clsCoreClasspath = ConfUtil.getClsClassPath();
            // The output directory is also on the classpath, so classes compiled earlier, such as
            // the tenant fag placeholder, resolve in later compiles.
            String runtimeClasspath = clsCoreClasspath + File.pathSeparator + classesPath;

            return new CharCompilerForcls<>(
                    getClass().getClassLoader(),
                    Arrays.asList("-d", classesPath, "-classpath", runtimeClasspath)
            );
        } catch (Exception e) {
            throw new RuntimeException("初始化动态编译器失败", e);
        }
    }


    public TriggerFunction2 newFunction(UserInfo userInfo, String triggerSrc, String version) throws Exception {
        return newFunction(userInfo, null, triggerSrc, version);
    }

    public TriggerFunction2 newFunction(UserInfo userInfo, String triggerName, String triggerSrc, String version) throws Exception {
        StringBuilder errStr = new StringBuilder();
        TriggerFunction2 rtnInstant = null;
        try {
            // Whitespace is stripped first, so System . exit (0) still matches; the exception
            // lands in the IllegalAccessException catch below and ends as a BusiException.
            if (triggerSrc.replaceAll("\\s", "").contains("System.exit(")) {
                throw new IllegalAccessException("System.exit：非法的操作!");
            }if(triggerName == null){
                triggerName = "TriggerFunctionImpl";
            }
            // The package is keyed by database index: index 3 gives com.zentario.core.trigger.C3
            // and the fag directory com/zentario/core/fag/C3.
            String packagename = "com.zentario.core.trigger.C"+userInfo.getDbIndex();
            String fagpackages = packagename.replace(".trigger.", ".fag.");
            fagpackages = fagpackages.replace(".", "/");
            // 租户的fag包目录不存在时，先编译一个占位类生成该包
            String fagurl = ConfUtil.getClassesPath() + "/" + fagpackages;
            File tempfile = new File(fagurl);
            // The V2 template imports every class of this fag package, and a wildcard import of a
            // package with no classes does not compile, so a placeholder class is compiled first
            // to create it.
            if(!tempfile.exists()){
                new FagInvoker().newFunction(userInfo,"Alextest","public class Alextest{}");
            }
            String source = fillTemplate(packagename, triggerName, triggerSrc, version);
            String className = packagename + "." + triggerName;

            System.out.println("execute======1=========>1");
            // className must match the package and the class name that fillTemplate writes into
            // the source.
            Class<TriggerFunction2> compiledFunction = compiler.compileForTrigger(className, source,new Class[]{TriggerFunction2.class});
            System.out.println("execute===============>2");
            Class<?>[] argTypes = {UserInfo.class};
            Constructor<?> constructor = compiledFunction.getConstructor(argTypes);
            rtnInstant = (TriggerFunction2) constructor.newInstance(userInfo);
        } catch (CharSequenceCompilerException ex) {
            // Compile errors are thrown at once, with one formatted line per diagnostic.
            errStr.append(log(ex.getDiagnostics()));
            System.out.println("error====1===========>" + errStr.toString());
            ex.printStackTrace();
            throw new BusiException("编译错误：\n" + errStr.toString());
        } catch (InstantiationException ex) {
            errStr.append(String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))).append("\n");
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            errStr.append(String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))).append("\n");
            ex.printStackTrace();
        } catch (Exception ex) {
            System.out.println("error=====2==========>4");
            errStr.append(String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))).append("\n");
            ex.printStackTrace();
        }
        System.out.println("execute===============>" + errStr);
        // Each other catch appended a root-cause stack trace, so any non-blank text means no
        // instance was built.
        if (errStr.toString().trim().length() > 0) {
            logger.error("编译错误：\n" + errStr.toString());
            throw new BusiException("编译错误：\n" + errStr.toString());
        }
        return rtnInstant;
    }

    //填入模板内容
    public String fillTemplate(String packagename, String triggerName, String triggerSrc, String version) {
        String source =TriggerTemplate.getSourceV2();
       // "O" selects the Op template, "1" the original, and "2", "3" or any other value, null
       // included, V2.
       if("O".equals(version)){
           source =TriggerTemplate.getSourceOp();
       }
        if("1".equals(version) ){
            source =TriggerTemplate.getSource();
        }
        if("2".equals(version)||"3".equals(version)){
            source =TriggerTemplate.getSourceV2();
        }
        // A null triggerSrc returns the template with its placeholders unfilled.
        if (triggerSrc != null) {
            // Any DBMan occurrence discards the whole user code and puts a single error-reporting
            // line in its place.
            if (triggerSrc.contains("DBMan")) {
                triggerSrc = "trigger.addErrorMessage(\"触发器代码中包含非法字符[DBMan]！\");";
            } else {
                // Each trigger.addErrorMessage(msg) becomes throw new BusiException(msg), which
                // the V2 and Op templates catch and record, ending the trigger early.
                triggerSrc = triggerSrc.replace("trigger.addErrorMessage", "throw new BusiException");
            }

            // String.replace swaps every occurrence, so the class header and the constructor are
            // both renamed; the package text matches only the package line, not the
            // TriggerFunction2 import.
            source = source.replace("$triggerSrc", triggerSrc)
                    .replace("$TriggerFunctionImpl", triggerName)
                    .replace("com.zentario.core.trigger;", packagename + ";")
                    .replace("com.zentario.core.fag.COLTP", packagename.replace(".trigger.",".fag."));
        }
        return source;
    }



    /**
     * 将编译诊断信息格式化为日志文本
     */
    private CharSequence log(DiagnosticCollector<JavaFileObject> diagnostics) {
        StringBuilder msgs = new StringBuilder();
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics
                .getDiagnostics()) {
            msgs.append(formatDiagnostic(diagnostic)).append("\n");
        }
        return msgs;
    }

    private String formatDiagnostic(Diagnostic<? extends JavaFileObject> diagnostic) {
        String source = diagnostic.getSource() == null ? "" :
                diagnostic.getSource().getName();
        // Yields name:line:column: KIND: message, such as <name>:53:5: ERROR: <message>. A
        // diagnostic without a source starts with a colon, and getMessage(null) uses the default
        // locale.
        return source + ':' + diagnostic.getLineNumber() + ':' +
                diagnostic.getColumnNumber() + ": " + diagnostic.getKind() +
                ": " + diagnostic.getMessage(null);
    }
}

/*
 * Compiles a trigger body into a TriggerFunction using TriggerTemplate's source. fillTemplate
 * fills that source with the body and an organisation package, and newFunction rejects System.exit
 * calls, compiles under one fixed class name with a compiler whose classpath lists named jars in
 * the cclib and lib directories, then creates the instance through its no-argument constructor.
 * For the exceptions it catches, failures are only logged and the method returns null.
 */
package com.zentario.core.trigger;

import com.zentario.core.compiler.CharCompilerForcls;
import com.zentario.core.compiler.CharSequenceCompilerException;

import java.io.File;
import java.util.Arrays;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class CCInvoker<T> {

    private Logger logger = Logger.getLogger(CCInvoker.class);

    File f = new File("");
    /**
     * Both paths come from the path of the class loader's root resource URL, so construction fails
     * with a NullPointerException when that resource is absent; getPath keeps URL escapes such as
     * %20.
     */
    public String ccpath = CCInvoker.class.getClassLoader().getResource("").getPath().replace("WEB-INF/classes/", "WEB-INF/cclib/");
    public String ccpath_lib = CCInvoker.class.getClassLoader().getResource("").getPath().replace("WEB-INF/classes/", "WEB-INF/lib/");
    /**
     * Output goes to the class loader root, and the classpath is exactly the jar list below,
     * joined with the platform separator.
     */
    public final CharCompilerForcls<TriggerFunction> compiler = new CharCompilerForcls<TriggerFunction>(getClass().getClassLoader(),
            Arrays.asList(
                    "-d", CCInvoker.class.getClassLoader().getResource("").getPath(),
                    "-classpath",
                    String.join(File.pathSeparator, ccpath + "zentario.jar", ccpath_lib + "cceg.jar", ccpath + "cayenne-client-3.0B1.jar", ccpath + "cayenne-server-3.0B1.jar", ccpath + "cayenne-tools-3.0B1.jar", ccpath + "cayenne-modeler-3.0B1.jar", ccpath + "cc_customize.jar")
            ));

    /**
     * 生成动态代码方法
     *
     * @param triggerSrc
     * @param orgPackage
     * @return
     * @throws Exception
     */
    public TriggerFunction newFunction(String triggerSrc, String orgPackage) throws Exception {
        StringBuilder errStr = new StringBuilder();
        TriggerFunction rtnInstant = null;
        try {
            //触发器禁止编辑system.exit()
            if (triggerSrc.replaceAll("\\s", "").contains("System.exit(")) {
                throw new IllegalAccessException("System.exit：非法的操作!");
            }

            String source = fillTemplate(triggerSrc, orgPackage);
            // Every call compiles this same fully qualified name, whatever orgPackage is.
            String className = "com.zentario.core.trigger.TriggerFunctionImpl";
            Class<TriggerFunction> compiledFunction = compiler.compile(className, source, TriggerFunction.class);
            // Class.newInstance needs an accessible no-argument constructor; failures come back as
            // InstantiationException or IllegalAccessException.
            rtnInstant = compiledFunction.newInstance();
        } catch (CharSequenceCompilerException ex) {
            errStr.append(log(ex.getDiagnostics()));
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            errStr.append(String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))).append("\n");
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            errStr.append(String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))).append("\n");
            ex.printStackTrace();
        }
        if (errStr.toString().trim().length() > 0) {
            this.logger.error("编译错误：\n" + errStr.toString());
        }
        return rtnInstant;
    }

    /**
     * 填充模判断本段代码
     *
     * @param triggerSrc
     * @param orgPackage
     * @return
     */
    public String fillTemplate(String triggerSrc, String orgPackage) {
        // A null or empty orgPackage becomes sandbox.
        if (orgPackage == null || "".equals(orgPackage)) {
            orgPackage = "sandbox"; //为空时使用sandbox
        }

        String source = TriggerTemplate.getSource();
        if (triggerSrc != null) {
            if (triggerSrc.contains("DBMan")) {//触发器中不能包含有DBMan的使用
                triggerSrc = "trigger.addErrorMessage(\"触发器代码中包含非法字符[DBMan]！\");";
            }
            // Unlike the batch version, addErrorMessage calls are left as written, and when
            // triggerSrc is null neither replacement happens.
            source = source.replace("$triggerSrc", triggerSrc);
            source = source.replace("${org}", orgPackage);
        }

        // Logs the whole filled source at info level on every call.
        logger.info("将要编辑的触发器代码是：\n" + source);
        return source;

    }

    private CharSequence log(DiagnosticCollector<JavaFileObject> diagnostics) {
        StringBuilder msgs = new StringBuilder();
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            // Only the message text is kept, without source name, line or column.
            msgs.append(diagnostic.getMessage(null)).append("\n");
        }
        return msgs;
    }

}

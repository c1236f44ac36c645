/*
 * Turns a user-written trigger body into a live BatchTriggerFunction at runtime. newFunction
 * rejects bodies that call System.exit, makes sure the per-database fag package directory exists,
 * then has fillTemplate splice the body into a BatchTriggerTemplate class with a per-database
 * package and the requested class name. The compiler, built by initCompiler when the invoker is
 * constructed, compiles that source, and the class is instantiated through its UserInfo
 * constructor. Compile diagnostics and other failures are collected as text, logged and thrown as
 * BusiException.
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

public class BatchTriggerInvoker {

    private Logger logger = Logger.getLogger(BatchTriggerInvoker.class);

    File f = new File("");
    /**
     * Sibling cclib and lib directories, found by swapping the WEB-INF/classes/ segment of the
     * classes path; if that segment is absent the string stays unchanged.
     */
    public String ccpath = ConfUtil.getClassesPath().replace("WEB-INF/classes/", "WEB-INF/cclib/");
    public String ccpath_lib = ConfUtil.getClassesPath().replace("WEB-INF/classes/", "WEB-INF/lib/");

    /**
     * Field initializers run in declaration order, so the compiler is built when the invoker is
     * constructed, and a failure there surfaces as the RuntimeException from initCompiler.
     */
    public final CharCompilerForcls<BatchTriggerFunction> compiler = initCompiler();

    /**
     * The output directory is also appended to the classpath, so code compiled here can refer to
     * classes already written there.
     */
    private CharCompilerForcls<BatchTriggerFunction> initCompiler() {
        try {
            // 编译输出目录：容器的classes目录，取不到时使用工作目录下的temp-classes
            URL rootUrl = CCInvoker.class.getClassLoader().getResource("");
            String classesPath;
            if (rootUrl != null) {
                // toURI decodes URL escapes such as %20 before the path is made absolute.
                classesPath = Paths.get(rootUrl.toURI()).toFile().getAbsolutePath();
            } else {
                // Fallback when the class loader has no root resource; mkdirs creates the
                // directory so javac can write into it.
                classesPath = Paths.get(System.getProperty("user.dir"), "temp-classes").toString();
                new File(classesPath).mkdirs();
            }

            // classpath：CCLIB路径 + classes目录
            String classpath = ConfUtil.getClsClassPath() + File.pathSeparator + classesPath;

            // -d sets the javac output directory and -classpath replaces its default classpath
            // with the CCLIB path plus that directory.
            return new CharCompilerForcls<>(
                    getClass().getClassLoader(),
                    Arrays.asList("-d", classesPath, "-classpath", classpath));
        } catch (Exception e) {
            // Any failure, including a bad URI, is wrapped unchecked because the field initializer
            // that calls this cannot throw checked exceptions.
            throw new RuntimeException("初始化动态编译器失败", e);
        }
    }

    /**
     * 生成动态代码方法
     *
     * @param userInfo
     * @param triggerName
     * @param triggerSrc
     * @param version
     * @return
     * @throws Exception
     */
    public BatchTriggerFunction newFunction(UserInfo userInfo,String triggerName,String triggerSrc,String version) throws Exception {
        StringBuilder errStr = new StringBuilder();
        BatchTriggerFunction rtnInstant = null;
        try {
            //触发器禁止编辑system.exit()
            if (triggerSrc.replaceAll("\\s", "").contains("System.exit(")) {
                // Whitespace is stripped first, so spaced forms like System . exit ( also match;
                // the exception is caught below and ends as a BusiException.
                throw new IllegalAccessException("System.exit：非法的操作!");
            }

            // A null name falls back to the template's own class name, so fillTemplate's rename
            // leaves it unchanged.
            if(triggerName==null){
                triggerName = "BatchTriggerFunctionImpl";
            }
            // fag包不存在时先手动创建一次
            String packagename = "com.zentario.core.trigger.C"+userInfo.getDbIndex();
            // With dbIndex 7 the trigger package is com.zentario.core.trigger.C7, this gives
            // com.zentario.core.fag.C7, and then com/zentario/core/fag/C7 as a path under the
            // classes directory.
            String fagpackages = packagename.replace(".trigger.",".fag.");
            fagpackages = fagpackages.replace(".","/");
            String fagurl = ConfUtil.getClassesPath() + "/"+fagpackages;
            File tempfile = new File(fagurl);
            // When that directory is missing, FagInvoker compiles a one-line empty class to create
            // the package; the generated trigger has a wildcard import of it, which javac rejects
            // if the package does not exist.
            if(!tempfile.exists()){
                FagInvoker fagInvoker = new FagInvoker();
                fagInvoker.newFunction(userInfo,"Alextest","public class Alextest{}");
            }
            // The class name built next must match what fillTemplate writes, since both come from
            // packagename and triggerName.
            String source = fillTemplate(packagename, triggerName, triggerSrc,version);
            String className = packagename+"."+triggerName;
            System.out.println("execute======1=========>1");
            // The interface array names what the class must implement; a compile failure arrives
            // as CharSequenceCompilerException carrying the diagnostics.
            Class<BatchTriggerFunction> compiledFunction = compiler.compileForTrigger(className, source, new Class[]{BatchTriggerFunction.class});
            System.out.println("execute===============>2");

            // The template declares only a UserInfo constructor, so it is looked up by that
            // signature and given the caller's user.
            Class<?>[] argTypes = { UserInfo.class};
            Constructor<?> constructor = compiledFunction.getConstructor(argTypes);
            rtnInstant = (BatchTriggerFunction) constructor.newInstance(userInfo);
        } catch (CharSequenceCompilerException ex) {
            errStr.append(log(ex.getDiagnostics()));
            System.out.println("error====1===========>"+errStr.toString());
            ex.printStackTrace();
            throw new BusiException("编译错误：\n" + errStr.toString());
        } catch (InstantiationException ex) {
            errStr.append(String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))).append("\n");
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            errStr.append(String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))).append("\n");
            ex.printStackTrace();
        } catch (Exception ex){
            System.out.println("error=====2==========>4");
            errStr.append(String.join("\n", ExceptionUtils.getRootCauseStackTrace(ex))).append("\n");
            ex.printStackTrace();
        }
        System.out.println("execute===============>"+errStr);
        // Any non-blank text collected by the IllegalAccess, Instantiation or general branches is
        // logged and rethrown as BusiException; only an empty buffer lets the instance be
        // returned.
        if (errStr.toString().trim().length() > 0) {
            this.logger.error("编译错误：\n" + errStr.toString());
            throw new BusiException("编译错误：\n" + errStr.toString());
        }
        return rtnInstant;
    }

    /**
     * 填充模判断本段代码
     *
     * @param packagename
     * @param triggerName
     * @param triggerSrc
     * @param version
     * @return
     */
    public String fillTemplate(String packagename,String triggerName,String triggerSrc, String version) {

        // Version "O" picks getSourceOp; "2" or anything else, including null, keeps getSourceV2.
        String source = BatchTriggerTemplate.getSourceV2();
        if("O".equals(version)){
            source = BatchTriggerTemplate.getSourceOp();
        }
        if("2".equals(version)){
            source = BatchTriggerTemplate.getSourceV2();
        }

        if (triggerSrc != null) {
            // A body mentioning DBMan anywhere, even in a comment or string, is replaced wholesale
            // by one addErrorMessage call, which the else branch does not rewrite.
            if (triggerSrc.contains("DBMan")) {//触发器中不能包含有DBMan的使用
                triggerSrc = "trigger.addErrorMessage(\"触发器代码中包含非法字符[DBMan]！\");";
            } else {
                // A call like trigger.addErrorMessage("x") becomes throw new BusiException("x"),
                // so the template's catch turns it into an error result and ends the body there.
                triggerSrc = triggerSrc.replace("trigger.addErrorMessage","throw new BusiException");
            }
            // The body is inserted before the renames, so any text in it that matches the template
            // class name, package line or fag package is renamed too.
            source = source.replace("$triggerSrc", triggerSrc);
            source = source.replace("BatchTriggerFunctionImpl",triggerName);
            // Only the package line matches, because the template's imports from this package
            // continue with a class name rather than a semicolon.
            source = source.replace("com.zentario.core.trigger;",packagename+";");
            // Rewrites the fag wildcard import: for package com.zentario.core.trigger.C7,
            // com.zentario.core.fag.COLTP.* becomes com.zentario.core.fag.C7.*.
            source = source.replace("com.zentario.core.fag.COLTP",packagename.replace(".trigger.",".fag."));
        }

        return source;

    }


    /**
     * Joins the diagnostics one per line, in the order the collector returns them.
     */
    private CharSequence log(DiagnosticCollector<JavaFileObject> diagnostics) {
        StringBuilder msgs = new StringBuilder();
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            msgs.append(formatDiagnostic(diagnostic)).append("\n");
        }
        return msgs;
    }

    private String formatDiagnostic(Diagnostic<? extends JavaFileObject> diagnostic) {
        // Produces text like Foo.java:12:5: ERROR: message; a diagnostic with no source starts
        // with a bare colon, and getMessage(null) uses the default locale.
        String source = diagnostic.getSource() == null ? "" : diagnostic.getSource().getName();
        return source + ":" + diagnostic.getLineNumber() + ":" + diagnostic.getColumnNumber() + ": " + diagnostic.getKind() + ": " + diagnostic.getMessage(null);

    }


}

/*
 * Checks whether user-written trigger, batch trigger, fag or ccpeak code compiles, without
 * installing it. Each validate method picks a per-tenant package from the user's database index,
 * fills a template's placeholder and names with the user code, and hands the source to compile.
 * compile runs the system Java compiler on the in-memory source into a temporary directory that is
 * always deleted. It then maps each diagnostic back to a line number within the user's own code,
 * using the placeholder's line in the unfilled template. Trigger and ccpeak validation first make
 * sure the tenant's fag package exists, because their templates import it.
 */
package com.zentario.core.compiler.validate;

import com.zentario.core.cls.ccpeak.PeakTemplate;
import com.zentario.core.cls.fag.FagInvoker;
import com.zentario.core.cls.fag.FagTemplate;
import com.zentario.core.trigger.BatchTriggerTemplate;
import com.zentario.core.trigger.CCInvoker;
import com.zentario.core.trigger.TriggerTemplate;
import com.zentario.core.utils.ConfUtil;
import com.g3cloud.common.UserInfo;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class CustomCodeValidator {
    /**
     * The token in each template where the user code goes. Its position also fixes the line on
     * which the user code starts.
     */
    private static final String TRIGGER_PLACEHOLDER = "$triggerSrc";

    /**
     * batch selects the default class name, the template family and the result type. version
     * selects the template variant.
     */
    public CodeValidationResult validateTrigger(UserInfo userInfo, String triggerName, String triggerSrc, String version, boolean batch) {
        String name = defaultName(triggerName, batch ? "BatchTriggerFunctionImpl" : "TriggerFunctionImpl");
        // Each database index gets its own package, e.g. dbIndex 7 gives
        // com.zentario.core.trigger.C7.
        String packageName = "com.zentario.core.trigger.C" + userInfo.getDbIndex();
        makeFagPackage(userInfo);
        String template = batch ? selectBatchTriggerTemplate(version) : selectTriggerTemplate(version);
        String source = fillTriggerSource(template, packageName, name, triggerSrc);
        // The start line is counted in the unfilled template. The substitutions above the
        // placeholder are single-line names, so the line count up to the user code does not
        // change.
        return compile(batch ? CustomCodeType.BATCH_TRIGGER : CustomCodeType.TRIGGER, packageName + "." + name, source, userCodeStartLine(template));
    }

    public CodeValidationResult validateFag(UserInfo userInfo, String fagName, String sourceCode) {
        String name = defaultName(fagName, "CCFag");
        // Fag validation does not call makeFagPackage. The name only labels the result and the
        // in-memory source file, and is not substituted into the template.
        String packageName = "com.zentario.core.fag.C" + userInfo.getDbIndex();
        String template = FagTemplate.getSource();
        String source = fillFagSource(template, packageName, sourceCode);
        return compile(CustomCodeType.FAG, packageName + "." + name, source, userCodeStartLine(template));
    }

    public CodeValidationResult validateCcPeak(UserInfo userInfo, String peakName, String sourceCode) {
        String name = defaultName(peakName, "PeakFunctionImpl");
        String packageName = "com.zentario.core.ccpeak.C" + userInfo.getDbIndex();
        makeFagPackage(userInfo);
        String template = PeakTemplate.getSource();
        String source = fillPeakSource(template, packageName, name, sourceCode);
        return compile(CustomCodeType.CCPEAK, packageName + "." + name, source, userCodeStartLine(template));
    }

    /**
     * The trigger and ccpeak templates import the tenant's fag package, so, as the invokers do, a
     * placeholder class makes that package when its folder is missing.
     */
    private void makeFagPackage(UserInfo userInfo) {
        // For database index 7 this checks the folder com/zentario/core/fag/C7 under the classes
        // path.
        String fagurl = ConfUtil.getClassesPath() + "/com/zentario/core/fag/C" + userInfo.getDbIndex();
        if (!new File(fagurl).exists()) {
            try {
                new FagInvoker().newFunction(userInfo, "Alextest", "public class Alextest{}");
            } catch (Exception ex) {
                // This exception is not caught by compile, so it leaves the validate method
                // instead of producing an invalid result.
                throw new IllegalStateException("Unable to create the fag package.", ex);
            }
        }
    }

    private CodeValidationResult compile(CustomCodeType codeType, String className, String source, int userCodeStartLine) {
        CodeValidationResult result = new CodeValidationResult();
        result.setCodeType(codeType);
        result.setClassName(className);

        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // getSystemJavaCompiler returns null on a runtime without the compiler, such as a JRE.
        if (compiler == null) {
            result.setValid(false);
            result.setMessage("System Java compiler not found. Please run with a JDK, not a JRE.");
            return result;
        }

        // This runs outside the try block, so a failure to create the directory propagates as
        // IllegalStateException.
        Path outputDir = createOutputDir();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null, null)) {
            List<String> options = Arrays.asList(
                    "-XDuseUnsharedTable",
                    "-d", outputDir.toString(),
                    "-classpath", buildClasspath(outputDir)
            );
            JavaFileObject fileObject = new StringJavaFileObject(simpleName(className), source);
            Boolean ok = compiler.getTask(null, fileManager, diagnostics, options, null, Arrays.asList(fileObject)).call();
            collectDiagnostics(result, diagnostics, source, userCodeStartLine);
            // The code counts as valid only if the task reports success and no ERROR diagnostic
            // was collected.
            result.setValid(Boolean.TRUE.equals(ok) && result.getErrors().isEmpty());
            result.setMessage(result.isValid() ? "Compilation succeeded." : "Compilation failed.");
        } catch (Exception ex) {
            result.setValid(false);
            result.setMessage(ex.toString());
        } finally {
            // The directory is removed on every path, so compiled classes are never kept.
            deleteDirectory(outputDir);
        }
        return result;
    }

    private void collectDiagnostics(CodeValidationResult result,
                                    DiagnosticCollector<JavaFileObject> diagnostics,
                                    String source,
                                    int userCodeStartLine) {
        // \R matches any line break, and the -1 limit keeps trailing empty lines, so array indexes
        // line up with the compiler's line numbers.
        String[] lines = source.split("\\R", -1);
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            CodeValidationError error = new CodeValidationError();
            error.setKind(diagnostic.getKind().name());
            error.setLine(diagnostic.getLineNumber());
            error.setColumn(diagnostic.getColumnNumber());
            error.setUserLine(toUserLine(diagnostic.getLineNumber(), userCodeStartLine));
            error.setSource(diagnostic.getSource() == null ? null : diagnostic.getSource().getName());
            error.setSourceLine(sourceLine(lines, diagnostic.getLineNumber()));
            error.setMessage(diagnostic.getMessage(Locale.getDefault()));
            // Only ERROR goes to errors. Warnings, notes and other kinds go to warnings.
            if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                result.getErrors().add(error);
            } else {
                result.getWarnings().add(error);
            }
        }
    }

    /**
     * "O" selects the Op template and "1" the original one. Any other value, including null,
     * selects V2.
     */
    private String selectTriggerTemplate(String version) {
        if ("O".equals(version)) {
            return TriggerTemplate.getSourceOp();
        }
        if ("1".equals(version)) {
            return TriggerTemplate.getSource();
        }
        return TriggerTemplate.getSourceV2();
    }

    /**
     * The batch family has no version "1", so "1" also gets V2.
     */
    private String selectBatchTriggerTemplate(String version) {
        if ("O".equals(version)) {
            return BatchTriggerTemplate.getSourceOp();
        }
        return BatchTriggerTemplate.getSourceV2();
    }

    private String fillTriggerSource(String template, String packageName, String triggerName, String triggerSrc) {
        String source = template;
        if (triggerSrc != null) {
            // Calls to trigger.addErrorMessage in the user code become throw new BusiException.
            String body = triggerSrc.replace("trigger.addErrorMessage", "throw new BusiException");
            // The fag import follows the tenant: package ...core.trigger.C7 maps to
            // ...core.fag.C7. With null triggerSrc the template comes back unfilled, placeholder
            // included.
            source = source.replace(TRIGGER_PLACEHOLDER, body)
                    .replace("$TriggerFunctionImpl", triggerName)
                    .replace("BatchTriggerFunctionImpl", triggerName)
                    .replace("com.zentario.core.trigger;", packageName + ";")
                    .replace("com.zentario.core.fag.COLTP", packageName.replace(".trigger.", ".fag."));
        }
        return source;
    }

    private String fillFagSource(String template, String packageName, String sourceCode) {
        String source = template;
        if (sourceCode != null) {
            source = source.replace(TRIGGER_PLACEHOLDER, sourceCode)
                    .replace("com.zentario.core.fag;", packageName + ";");
        }
        return source;
    }

    private String fillPeakSource(String template, String packageName, String peakName, String sourceCode) {
        String source = template;
        if (sourceCode != null) {
            String body = sourceCode.replace("trigger.addErrorMessage", "throw new BusiException");
            // Works like the trigger fill, mapping ...core.ccpeak.C7 to ...core.fag.C7 for the fag
            // import.
            source = source.replace(TRIGGER_PLACEHOLDER, body)
                    .replace("$PeakFunctionImpl", peakName)
                    .replace("com.zentario.core.ccpeak;", packageName + ";")
                    .replace("com.zentario.core.fag.COLTP", packageName.replace(".ccpeak.", ".fag."));
        }
        return source;
    }

    private int userCodeStartLine(String template) {
        int index = template.indexOf(TRIGGER_PLACEHOLDER);
        if (index < 0) {
            return -1;
        }
        int line = 1;
        for (int i = 0; i < index; i++) {
            if (template.charAt(i) == '\n') {
                line++;
            }
        }
        return line;
    }

    private long toUserLine(long rawLine, int userCodeStartLine) {
        if (rawLine < 1 || userCodeStartLine < 1 || rawLine < userCodeStartLine) {
            return -1;
        }
        return rawLine - userCodeStartLine + 1;
    }

    /**
     * Returns the text of the filled source line, or null when the compiler reports no position or
     * a line out of range.
     */
    private String sourceLine(String[] lines, long rawLine) {
        if (rawLine < 1 || rawLine > lines.length) {
            return null;
        }
        return lines[(int) rawLine - 1];
    }

    /**
     * The classpath lists the configured class path, then the classes root of CCInvoker's loader
     * (or user.dir/temp-classes when that loader has no root resource), then the output directory.
     * A root URL that is not a file path makes toURI or Paths.get throw, and compile turns that
     * into an invalid result.
     */
    private String buildClasspath(Path outputDir) throws Exception {
        URL rootUrl = CCInvoker.class.getClassLoader().getResource("");
        String classesPath = rootUrl == null
                ? Paths.get(System.getProperty("user.dir"), "temp-classes").toString()
                : Paths.get(rootUrl.toURI()).toFile().getAbsolutePath();
        return ConfUtil.getClsClassPath()
                + File.pathSeparator + classesPath
                + File.pathSeparator + outputDir;
    }

    private Path createOutputDir() {
        try {
            return Files.createTempDirectory("zentario-code-validate-" + UUID.randomUUID());
        } catch (IOException ex) {
            throw new IllegalStateException("Unable to create validation output directory.", ex);
        }
    }

    /**
     * Reverse order puts children before their parents, so each directory is empty when its turn
     * comes. Failures are ignored and can leave files behind.
     */
    private void deleteDirectory(Path outputDir) {
        if (outputDir == null || !Files.exists(outputDir)) {
            return;
        }
        try {
            Files.walk(outputDir)
                    .sorted(Comparator.reverseOrder())
                    .forEach(path -> {
                        try {
                            Files.deleteIfExists(path);
                        } catch (IOException ignored) {
                        }
                    });
        } catch (IOException ignored) {
        }
    }

    /**
     * null, empty or all-whitespace values give the fallback. Other values are trimmed.
     */
    private String defaultName(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    private String simpleName(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? className : className.substring(dot + 1);
    }

    /**
     * Serves the filled source to the compiler from memory, under the relative URI
     * "<SimpleName>.java".
     */
    private static final class StringJavaFileObject extends SimpleJavaFileObject {
        private final String source;

        private StringJavaFileObject(String className, String source) {
            super(URI.create(className + ".java"), Kind.SOURCE);
            this.source = source;
        }

        @Override
        public CharSequence getCharContent(boolean ignoreEncodingErrors) {
            return source;
        }
    }
}

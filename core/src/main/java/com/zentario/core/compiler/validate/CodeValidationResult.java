/*
 * Collects the outcome of checking one piece of tenant code: which code type and class it was,
 * whether it passed, a message, and the errors and warnings.
 */
package com.zentario.core.compiler.validate;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one code check: valid or not, a message, and the errors and warnings found.
 */
public class CodeValidationResult {
    private CustomCodeType codeType;
    private String className;
    /**
     * Defaults to false and is set separately from the lists, so this class does not tie valid to
     * an empty errors list.
     */
    private boolean valid;
    private String message;
    /**
     * Both lists start empty and the getters hand out the lists themselves, so callers add errors
     * and warnings through getErrors and getWarnings.
     */
    private final List<CodeValidationError> errors = new ArrayList<>();
    private final List<CodeValidationError> warnings = new ArrayList<>();

    public CustomCodeType getCodeType() {
        return codeType;
    }

    public void setCodeType(CustomCodeType codeType) {
        this.codeType = codeType;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<CodeValidationError> getErrors() {
        return errors;
    }

    public List<CodeValidationError> getWarnings() {
        return warnings;
    }
}

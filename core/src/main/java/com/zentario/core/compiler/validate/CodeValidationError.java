/*
 * Holds one compiler diagnostic as a plain bean: kind, positions, source name, source text line
 * and message, each filled in by its setter.
 */
package com.zentario.core.compiler.validate;

/**
 * One compiler diagnostic. line is in the generated source, userLine in the user's own code (-1
 * when the diagnostic lies outside it).
 */
public class CodeValidationError {
    /**
     * No setter checks its value, so until set the strings are null and the numbers are 0.
     * userLine in particular is 0, not -1, until it is set.
     */
    private String kind;
    private long line;
    private long column;
    private long userLine;
    private String source;
    private String sourceLine;
    private String message;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public long getLine() {
        return line;
    }

    public void setLine(long line) {
        this.line = line;
    }

    public long getColumn() {
        return column;
    }

    public void setColumn(long column) {
        this.column = column;
    }

    public long getUserLine() {
        return userLine;
    }

    public void setUserLine(long userLine) {
        this.userLine = userLine;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceLine() {
        return sourceLine;
    }

    public void setSourceLine(String sourceLine) {
        this.sourceLine = sourceLine;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

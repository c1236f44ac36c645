/*
 * Carries the compiler's diagnostics with a failed compile or load so callers can report each
 * error. The message ends with the set of class names, e.g. "Compilation failed. [a.B]" when built
 * with that message.
 */
package com.zentario.core.compiler;

import java.util.Set;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

/**
 * A compile or load failure of generated source, with the compiler's diagnostics.
 */
public class CharSequenceCompilerException extends Exception {
	private static final long serialVersionUID = -4186091540569385836L;

	/**
	 * Transient because the collector is not serializable, so after the exception is serialized
	 * and read back, getDiagnostics returns null.
	 */
	private final transient DiagnosticCollector<JavaFileObject> diagnostics;

	public CharSequenceCompilerException(String message, Set<String> qualifiedClassNames,
			DiagnosticCollector<JavaFileObject> diagnostics) {
		super(message + " " + qualifiedClassNames);
		this.diagnostics = diagnostics;
	}

	public CharSequenceCompilerException(Set<String> qualifiedClassNames, Throwable cause,
			DiagnosticCollector<JavaFileObject> diagnostics) {
		super("Loading failed. " + qualifiedClassNames, cause);
		this.diagnostics = diagnostics;
	}

	public DiagnosticCollector<JavaFileObject> getDiagnostics() {
		return diagnostics;
	}
}

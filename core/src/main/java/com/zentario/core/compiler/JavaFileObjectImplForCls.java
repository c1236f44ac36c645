/*
 * An in-memory file object for the compiler. Source text comes from content or source, whichever
 * constructor set it. Output written through openOutputStream or openWriter lands in one byte
 * buffer that openInputStream reads back.
 */
package com.zentario.core.compiler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;

import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;

/**
 * Holds either source text or the bytecode the compiler writes.
 */
final class JavaFileObjectImplForCls extends SimpleJavaFileObject {
	//用于保存Java源文件
	private String content;
	
	//用于保存编译之后的字节码文件
	private ByteArrayOutputStream byteCode;
	/**
	 * Set only by the baseName constructor; the URI constructors use content instead.
	 */
	private CharSequence source;
	
	protected JavaFileObjectImplForCls(URI uri, Kind kind) {
		super(uri, kind);
	}
	
	public JavaFileObjectImplForCls(URI uri, Kind kind, String content) {
		this(uri, kind);
		this.content = content;
	}
	
	@Override
	public CharSequence getCharContent(boolean ignoreEncodingErrors) throws IOException {
		// Returns content when set, otherwise source, which is null for objects built only to
		// receive output.
		return content != null ? content : source;
	}
	
	
	/**
	 * The ".java" suffix is appended before Utils.toURI, so baseName carries no extension.
	 */
	JavaFileObjectImplForCls(final String baseName, final CharSequence source) {
		super(Utils.toURI(baseName + ".java"), Kind.SOURCE);
		this.source = source;
	}
	
	/**
	 * No suffix is added here; the name goes to Utils.toURI exactly as given.
	 */
	JavaFileObjectImplForCls(final String name, final JavaFileObject.Kind kind) {
		super(Utils.toURI(name), kind);
		this.source = null;
	}
	
	@Override
	public InputStream openInputStream() {
		// Only valid after openOutputStream, since byteCode is null until then.
		return new ByteArrayInputStream(byteCode.toByteArray());
	}
	
	@Override
	public OutputStream openOutputStream() {
		// Each call starts a fresh buffer, discarding bytes written earlier.
		return byteCode = new ByteArrayOutputStream();
	}
	
	@Override
	public Writer openWriter() throws IOException {
		// The writer encodes with Utils.ENCODING into the same buffer, so it also replaces earlier
		// output.
		return new OutputStreamWriter(openOutputStream(), Utils.ENCODING);
	}
	
}

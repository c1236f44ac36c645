/*
 * Checked exception base that carries a message key with its arguments, a list of nested
 * BaseExceptions, a display-type flag and a forward target, in addition to the standard message
 * and cause. Constructors that take a plain message also add that message to the argument list, so
 * the list can rebuild the text on its own. Every printStackTrace overload ends up in the
 * PrintWriter version, which prints the root cause's trace after the inherited one and then
 * flushes.
 */
package com.zentario.core;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class BaseException extends Exception {
	private static final long serialVersionUID = -960185495264426709L;
	public static final long ERROR_PAGE = 1;
	/**
	 * The flags are bits: ERROR_PAGE is 1 and RETURN_PAGE is 2, so RETURN_BYPAGE is 3, meaning
	 * both.
	 */
	public static final long RETURN_PAGE = ERROR_PAGE << 1;
	public static final long RETURN_BYPAGE = RETURN_PAGE | ERROR_PAGE;
	private Throwable rootCause = null;
	private List exceptions = new ArrayList();
	private List messageArgs = new ArrayList();
	private String messageKey = null;
	/**
	 * Unless setDisplayType changes it, an exception asks for the error page.
	 */
	private long displayType = ERROR_PAGE;
	private String returnForward = null;

	protected BaseException() {

	}

	protected BaseException(String errmsg) {
		super(errmsg);
		messageArgs.add(errmsg);
	}

	protected BaseException(Throwable cause) {
		super(cause);
		rootCause = cause;
	}

	protected BaseException(String errmsg, Throwable cause) {
		super(errmsg, cause);
		messageArgs.add(errmsg);
		rootCause = cause;
	}

	/**
	 * The given list replaces the default empty list by reference, so passing null makes
	 * getMessageArgs return null.
	 */
	protected BaseException(List args) {
		this.messageArgs = args;
	}

	protected BaseException(String msgKey, List args) {
		this.messageKey = msgKey;
		this.messageArgs = args;
	}

	public void printStackTrace(PrintWriter writer) {
		super.printStackTrace(writer);
		if (getRootCause() != null) {
			getRootCause().printStackTrace(writer);
		}
		writer.flush();
	}

	public void printStackTrace(PrintStream outStream) {
		// The writer overload flushes when it finishes; without that flush, output buffered in
		// this new PrintWriter would never reach the stream.
		printStackTrace(new PrintWriter(outStream));
	}

	public void printStackTrace() {
		printStackTrace(System.err);
	}

	public Throwable getRootCause() {
		return rootCause;
	}

	public String getMessageKey() {
		return this.messageKey;
	}

	/**
	 * Returns the live list, so addException appends to the same list that callers hold.
	 */
	public List getExceptions() {
		return exceptions;
	}

	public void addException(BaseException ex) {
		exceptions.add(ex);
	}

	public List getMessageArgs() {
		return this.messageArgs;
	}

	public long getDisplayType() {
		return this.displayType;
	}

	public void setDisplayType(long displayType) {
		this.displayType = displayType;
	}

	public String getReturnForward() {
		return this.returnForward;
	}

	public void setReturnForward(String returnForward) {
		this.returnForward = returnForward;
	}
}

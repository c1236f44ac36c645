/*
 * Public business exception that exposes BaseException's message and cause constructors. Its
 * toString does not give the usual class name and message; instead it lists the message arguments,
 * each indented by a tab, followed by the root cause's stack frames.
 */
package com.zentario.core;

import java.util.List;

public class BusiException extends BaseException {
	private static final long serialVersionUID = -4060192906349249047L;

	public BusiException() {
		super();
	}

	public BusiException(String errmsg) {
		super(errmsg);
	}

	public BusiException(Throwable cause) {
		super(cause);
	}

	public BusiException(String errmsg, Throwable cause) {
		super(errmsg, cause);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		List messageArgs = getMessageArgs();
		for (int i = 0; i < messageArgs.size(); i++) {
			// Each argument must be a String or this cast throws ClassCastException; the message
			// constructors only ever add Strings.
			sb.append("\t").append((String) messageArgs.get(i)).append("\n");
		}
		sb.append("\n\n");
		Throwable t = getRootCause();
		if (t != null) {
			StackTraceElement ste[] = t.getStackTrace();
			for (int i = 0; i < ste.length; i++) {
				sb.append("\t").append(ste[i]).append("\n");
			}
		}
		return sb.toString();
	}
}

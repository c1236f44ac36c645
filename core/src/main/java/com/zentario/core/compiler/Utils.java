package com.zentario.core.compiler;

import java.net.URI;

final class Utils {

	static final String ENCODING = "UTF-8";

	private Utils() {
	}

	/**
	 * The name as a relative URI, e.g. "Foo.java", which diagnostics report as the source name.
	 */
	static URI toURI(String name) {
		return URI.create(name);
	}
}

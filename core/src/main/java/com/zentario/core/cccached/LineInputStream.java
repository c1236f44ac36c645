/*
 * Abstracts a byte stream that can be read as CRLF-terminated lines or as raw bytes.
 */
package com.zentario.core.cccached;

import java.io.IOException;

public interface LineInputStream {
	String readLine() throws IOException; // CRLF认为是终止符,返回时去除

	void clearEOL() throws IOException; // 清除行尾所有CRLF

	int read(byte[] b) throws IOException;
}

package com.zentario.cclog;

/**
 * Tenant code could not be read or loaded.
 */
public class DevCodeException extends RuntimeException {
	private static final long serialVersionUID = 6718209035526183307L;

	public DevCodeException(String message, Throwable cause) {
		super(message, cause);
	}
}

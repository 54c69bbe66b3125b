/*
 * Unchecked base exception carrying a message and, optionally, a cause.
 */
package com.almetix.html5.exception;

public class BaseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}
}

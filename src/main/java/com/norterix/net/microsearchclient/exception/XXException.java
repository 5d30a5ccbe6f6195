/*
 * Checked exception for chat failures, carrying a message and, optionally, the underlying cause.
 */
package com.norterix.net.microsearchclient.exception;

/**
 * 聊天（XMPP）操作失败
 */
public class XXException extends Exception {

	private static final long serialVersionUID = 1L;

	public XXException(String message) {
		super(message);
	}

	public XXException(String message, Throwable cause) {
		super(message, cause);
	}
}

// Replacement for xUtils 2's HttpException, written from this app's calls: the failure handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

/**
 * Unlike xUtils, no exception code; the status is only in the message.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable.getMessage(), throwable);
	}
}

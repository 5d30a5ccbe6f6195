// Replacement for xUtils 2's ResponseInfo, written from this app's calls: the result of one request (body text or downloaded file).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	/**
	 * Result only; xUtils also gives status code and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}

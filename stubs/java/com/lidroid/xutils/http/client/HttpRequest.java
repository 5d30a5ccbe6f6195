// Replacement for xUtils 2's HttpRequest, written from this app's calls: only its HttpMethod enum is used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * xUtils also has PUT, DELETE and others.
		 */
		GET, POST
	}
}

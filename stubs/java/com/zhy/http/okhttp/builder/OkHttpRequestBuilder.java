// Replacement for okhttputils 2.x's GetBuilder/PostFormBuilder (one class here), written from this app's calls:
// url, headers, form parameters and files of one request.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OkHttpRequestBuilder {

	public final boolean post;
	public String url;
	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** name, file name, file */
	public final List<Object[]> files = new ArrayList<Object[]>();

	public OkHttpRequestBuilder(boolean post) {
		this.post = post;
	}

	public OkHttpRequestBuilder url(String url) {
		this.url = url;
		return this;
	}

	public OkHttpRequestBuilder addHeader(String key, String val) {
		headers.put(key, val);
		return this;
	}

	public OkHttpRequestBuilder addParams(String key, String val) {
		params.put(key, val);
		return this;
	}

	public OkHttpRequestBuilder addFile(String name, String filename, File file) {
		files.add(new Object[] { name, filename, file });
		return this;
	}

	public RequestCall build() {
		return new RequestCall(this);
	}
}

// Replacement for okhttputils 2.x's OkHttpUtils, written from this app's calls; hands on to okhttp3 3.14.9.
// post()/get() start a request builder; callbacks run on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

	private static final OkHttpClient CLIENT = new OkHttpClient();

	private OkHttpUtils() {
	}

	public static OkHttpRequestBuilder get() {
		return new OkHttpRequestBuilder(false);
	}

	public static OkHttpRequestBuilder post() {
		return new OkHttpRequestBuilder(true);
	}

	public static OkHttpClient getClient() {
		return CLIENT;
	}

	public static void runOnMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}

// Replacement for okhttputils 2.x's RequestCall, written from this app's calls: builds the okhttp3 request
// (query string for GET; form, or multipart when files are added, for POST), runs it asynchronously and hands
// the outcome to the Callback on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestCall {

	private final OkHttpRequestBuilder builder;

	public RequestCall(OkHttpRequestBuilder builder) {
		this.builder = builder;
	}

	/**
	 * Unlike okhttputils, which also calls the callback's onBefore before sending and onAfter
	 * after the outcome, this stub calls only parseNetworkResponse and then onResponse or onError.
	 */
	public <T> void execute(final Callback<T> callback) {
		OkHttpUtils.getClient().newCall(request()).enqueue(new okhttp3.Callback() {
			public void onFailure(Call call, IOException e) {
				fail(callback, call, e);
			}

			public void onResponse(Call call, Response response) {
				try {
					if (response.code() >= 400 && response.code() <= 599) {
						fail(callback, call, new RuntimeException(response.body().string()));
						return;
					}
					final T result = callback.parseNetworkResponse(response);
					OkHttpUtils.runOnMain(new Runnable() {
						public void run() {
							callback.onResponse(result);
						}
					});
				} catch (Exception e) {
					fail(callback, call, e);
				} finally {
					response.close();
				}
			}
		});
	}

	private static void fail(final Callback<?> callback, final Call call, final Exception e) {
		OkHttpUtils.runOnMain(new Runnable() {
			public void run() {
				callback.onError(call, e);
			}
		});
	}

	private Request request() {
		Request.Builder request = new Request.Builder();
		for (Map.Entry<String, String> h : builder.headers.entrySet()) {
			request.addHeader(h.getKey(), h.getValue());
		}
		if (!builder.post) {
			HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
			for (Map.Entry<String, String> p : builder.params.entrySet()) {
				url.addQueryParameter(p.getKey(), p.getValue());
			}
			return request.url(url.build()).get().build();
		}
		RequestBody body;
		if (builder.files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> p : builder.params.entrySet()) {
				form.add(p.getKey(), p.getValue());
			}
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> p : builder.params.entrySet()) {
				multipart.addFormDataPart(p.getKey(), p.getValue());
			}
			for (Object[] f : builder.files) {
				// Every file is sent as application/octet-stream, whereas okhttputils guesses the
				// type from the file name.
				multipart.addFormDataPart((String) f[0], (String) f[1],
						RequestBody.create(MediaType.get("application/octet-stream"), (File) f[2]));
			}
			body = multipart.build();
		}
		return request.url(builder.url).post(body).build();
	}
}

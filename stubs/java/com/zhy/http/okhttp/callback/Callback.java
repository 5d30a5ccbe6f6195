// Replacement for okhttputils 2.x's Callback, written from this app's calls (the 2.x forms without an id):
// RequestCall calls these on the main thread, except parseNetworkResponse, which reads the response on okhttp's thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * No onBefore or onAfter hooks here; okhttputils 2.x calls both around each request.
 */
public abstract class Callback<T> {

	/** Progress of a download, 0..1 of total bytes. */
	public void inProgress(float progress, long total) {
	}

	public abstract T parseNetworkResponse(Response response) throws Exception;

	public abstract void onError(Call call, Exception e);

	public abstract void onResponse(T response);
}

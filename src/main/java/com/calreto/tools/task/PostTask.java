/*
 * Runs one HttpUtils.post on the background thread and lets Callbacks.onParse turn the body into a
 * result on that same thread. The result, or null on any failure, is then delivered to
 * Callbacks.onLoad on the main thread.
 */
package com.calreto.tools.task;

import android.os.AsyncTask;

import com.calreto.tools.HttpUtils;
import com.calreto.tools.LogUtils;

/**
 * 后台 POST 表单（HttpUtils.post），在后台线程用 Callbacks.onParse 解析应答，
 * 在主线程把结果交给 Callbacks.onLoad；失败时 onLoad(null)。
 * execute 的参数为键值交替：execute("page", 1, "token", token)
 */
public class PostTask<T> extends AsyncTask<Object, Void, T> {

	private static final String TAG = PostTask.class.getSimpleName();

	private final String url;
	private final Callbacks<T> callbacks;

	public PostTask(String url, Callbacks<T> callbacks) {
		this.url = url;
		this.callbacks = callbacks;
	}

	@Override
	protected T doInBackground(Object... params) {
		try {
			String response = HttpUtils.post(url, params);
			// A null response skips parsing. An exception from post or onParse is logged and also
			// ends as null, so onLoad cannot tell a failure from a parser that returns null.
			return response == null ? null : callbacks.onParse(response);
		} catch (Exception e) {
			LogUtils.e(TAG, "post %s failed", e, url);
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		callbacks.onLoad(result);
	}

	public interface Callbacks<T> {
		/** 后台线程：把应答转成结果 */
		T onParse(String response) throws Exception;

		/** 主线程：结果，失败时为 null */
		void onLoad(T result);
	}

	/**
	 * A no-op base: onParse returns null, so onLoad receives null unless onParse is overridden.
	 */
	public static class DefaultCallbacks<T> implements Callbacks<T> {
		@Override
		public T onParse(String response) throws Exception {
			return null;
		}

		@Override
		public void onLoad(T result) {
		}
	}
}

// Replacement for xUtils 2's HttpHandler, written from this app's calls: runs one request on HttpUtils' pool
// through Apache HttpClient 4.5, reads the body into a String or a file, and hands the outcome to the
// RequestCallBack on the main thread; cancel() stops it.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class HttpHandler<T> implements Runnable {

	private static final long RATE_MS = 300;

	private final HttpClient client;
	private final HttpRequestBase request;
	private final RequestCallBack<T> callBack;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private volatile boolean cancelled;

	/** target is null for a request whose body is read as a String. */
	public HttpHandler(HttpClient client, HttpRequestBase request, RequestCallBack<T> callBack, String target,
			boolean autoResume, boolean autoRename) {
		this.client = client;
		this.request = request;
		this.callBack = callBack;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
	}

	/**
	 * This only aborts the request and drops every callback still queued or yet to come, whereas
	 * xUtils 2 also calls the callback's onCancelled, which this stub's RequestCallBack does not
	 * declare.
	 */
	public void cancel() {
		cancelled = true;
		request.abort();
	}

	@Override
	public void run() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		try {
			File file = target == null ? null : new File(target);
			long resumeFrom = 0;
			if (file != null && autoResume && file.isFile()) {
				resumeFrom = file.length();
				request.setHeader("Range", "bytes=" + resumeFrom + "-");
			}
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			String reason = response.getStatusLine().getReasonPhrase();
			HttpEntity entity = response.getEntity();
			if (status == 416 && resumeFrom > 0) {
				// the file is already whole
				succeed(file);
				return;
			}
			if (status >= 300) {
				if (entity != null) {
					entity.getContent().close();
				}
				fail(new HttpException(status + " " + reason), reason);
				return;
			}
			if (file == null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				copy(entity, bytes, 0);
				Charset charset = entity == null ? null : ContentType.getOrDefault(entity).getCharset();
				succeed(new String(bytes.toByteArray(), charset == null ? "UTF-8" : charset.name()));
				return;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			boolean append = status == 206;
			OutputStream out = new FileOutputStream(file, append);
			try {
				copy(entity, out, append ? resumeFrom : 0);
			} finally {
				out.close();
			}
			if (autoRename) {
				file = rename(file, response.getFirstHeader("Content-Disposition"));
			}
			succeed(file);
		} catch (Exception e) {
			fail(new HttpException(e), e.getMessage());
		}
	}

	private void copy(HttpEntity entity, OutputStream out, long done) throws Exception {
		if (entity == null) {
			return;
		}
		final long total = entity.getContentLength() < 0 ? -1 : entity.getContentLength() + done;
		InputStream in = entity.getContent();
		try {
			byte[] buf = new byte[8192];
			long last = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (cancelled) {
					throw new InterruptedException("cancelled");
				}
				out.write(buf, 0, n);
				done += n;
				long now = System.currentTimeMillis();
				if (now - last >= RATE_MS) {
					last = now;
					loading(total, done);
				}
			}
			loading(total, done);
		} finally {
			in.close();
		}
	}

	private File rename(File file, Header disposition) {
		if (disposition == null) {
			return file;
		}
		String value = disposition.getValue();
		int i = value.indexOf("filename=");
		if (i < 0) {
			return file;
		}
		String name = value.substring(i + 9).replace("\"", "").trim();
		int end = name.indexOf(';');
		name = new File(end < 0 ? name : name.substring(0, end)).getName();
		File renamed = new File(file.getParentFile(), name);
		if (name.length() > 0 && !renamed.exists() && file.renameTo(renamed)) {
			return renamed;
		}
		return file;
	}

	private void loading(final long total, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void succeed(Object result) {
		final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
		post(new Runnable() {
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private void fail(final HttpException error, final String msg) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private void post(final Runnable r) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!cancelled) {
					r.run();
				}
			}
		});
	}
}

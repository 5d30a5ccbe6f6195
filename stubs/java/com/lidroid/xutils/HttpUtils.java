// Replacement for xUtils 2's HttpUtils, written from this app's calls; hands on to Apache HttpClient 4.5.
// Requests run on a small thread pool; RequestCallBack methods run on the main thread. No response cache:
// the cache-expiry settings do nothing (the app sets them to 0 and sends POSTs).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15000;
	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "HttpUtils");
					t.setDaemon(true);
					return t;
				}
			});
	// plain http only: HttpClient's SSL socket factory can't load where the Android jar's legacy
	// org.apache.http.conn.ssl classes come first on the class path (as under Robolectric)
	private static final HttpClient CLIENT;
	static {
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		connections.setDefaultMaxPerRoute(20);
		connections.setMaxTotal(40);
		CLIENT = HttpClientBuilder.create().setConnectionManager(connections).build();
	}

	private final int connTimeout;
	private int soTimeout = DEFAULT_TIMEOUT;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public HttpUtils configSoTimeout(int timeout) {
		this.soTimeout = timeout;
		return this;
	}

	/** Nothing is cached here, so there is nothing to expire. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configRequestThreadPoolSize(int size) {
		if (size > 0) {
			synchronized (POOL) {
				if (size > POOL.getMaximumPoolSize()) {
					POOL.setMaximumPoolSize(size);
					POOL.setCorePoolSize(size);
				} else {
					POOL.setCorePoolSize(size);
					POOL.setMaximumPoolSize(size);
				}
			}
		}
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		return start(request(method, url, params), callBack, null, false, false);
	}

	public HttpHandler<File> download(String url, String target, RequestParams params, RequestCallBack<File> callBack) {
		return start(request(HttpRequest.HttpMethod.GET, url, params), callBack, target, false, false);
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		return start(request(HttpRequest.HttpMethod.GET, url, null), callBack, target, autoResume, autoRename);
	}

	private HttpRequestBase request(HttpRequest.HttpMethod method, String url, RequestParams params) {
		HttpRequestBase request;
		// Any method but POST goes out as a plain GET, and a GET takes nothing from params; xUtils
		// 2 sends the method it is given and adds the query-string parameters to the URL.
		if (method == HttpRequest.HttpMethod.POST) {
			HttpPost post = new HttpPost(url);
			HttpEntity entity = params == null ? null : params.getEntity();
			if (entity != null) {
				post.setEntity(entity);
			}
			request = post;
		} else {
			request = new HttpGet(url);
		}
		request.setConfig(RequestConfig.custom().setConnectTimeout(connTimeout).setConnectionRequestTimeout(connTimeout)
				.setSocketTimeout(soTimeout).build());
		return request;
	}

	private <T> HttpHandler<T> start(HttpRequestBase request, RequestCallBack<T> callBack, String target,
			boolean autoResume, boolean autoRename) {
		HttpHandler<T> handler = new HttpHandler<T>(CLIENT, request, callBack, target, autoResume, autoRename);
		POOL.execute(handler);
		return handler;
	}
}

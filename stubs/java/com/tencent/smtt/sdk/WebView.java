// Stand-in for Tencent X5's WebView: a FrameLayout holding an android.webkit.WebView that does the real
// loading (child 0); the X5 settings and clients are handed on to it.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
	private final android.webkit.WebView web;
	private WebSettings settings;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		web = new android.webkit.WebView(context);
		addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebSettings getSettings() {
		if (settings == null) {
			settings = new WebSettings(web.getSettings());
		}
		return settings;
	}

	/**
	 * Only shouldOverrideUrlLoading reaches the X5 client here, and in setWebChromeClient only
	 * onProgressChanged does, whereas X5 passes its clients the other page and chrome callbacks
	 * too.
	 */
	public void setWebViewClient(final WebViewClient client) {
		web.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		web.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				client.onProgressChanged(WebView.this, newProgress);
			}
		});
	}

	public void loadUrl(String url) {
		web.loadUrl(url);
	}

	public void reload() {
		web.reload();
	}

	public boolean canGoBack() {
		return web.canGoBack();
	}

	public void goBack() {
		web.goBack();
	}
}

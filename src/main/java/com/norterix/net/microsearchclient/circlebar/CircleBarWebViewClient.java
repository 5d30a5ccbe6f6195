/*
 * Shows the given loading view while a WebView page loads and hides it when loading finishes,
 * mirroring that state in a flag read through getIsLoading.
 */
package com.norterix.net.microsearchclient.circlebar;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 自定义WebViewClient
 *
 */
public class CircleBarWebViewClient extends WebViewClient {

	private boolean isLoading = false;
	/**
	 * Must not be null, since both page callbacks call setVisibility on it without a check.
	 */
	private View view_load;

	public CircleBarWebViewClient(View view_load) {
		this.view_load = view_load;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		isLoading = true;
		view_load.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		isLoading = false;
		// GONE also frees the indicator's layout space.
		view_load.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}

	public boolean getIsLoading() {
		return isLoading;
	}
}

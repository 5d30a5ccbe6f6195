// Stand-in for Tencent X5's WebViewClient: its callback is forwarded from the android.webkit client that
// the X5 WebView stand-in installs.
package com.tencent.smtt.sdk;

public class WebViewClient {

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}

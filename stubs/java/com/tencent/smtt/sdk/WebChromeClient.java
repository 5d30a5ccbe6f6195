// Stand-in for Tencent X5's WebChromeClient: its callback is forwarded from the android.webkit client that
// the X5 WebView stand-in installs.
package com.tencent.smtt.sdk;

public class WebChromeClient {

	public void onProgressChanged(WebView view, int newProgress) {
	}
}

package com.norterix.net.microsearchclient.circlebar;

import android.webkit.WebChromeClient;

/**
 * 圈吧网页的 WebChromeClient：网页的 alert、标题、进度由 WebView 的默认处理显示
 */
public class CircleBarWebChromeClient extends WebChromeClient {
}

package com.norterix.net.calreto.operationcircle;

import android.webkit.WebViewClient;

/**
 * 可上传文件的圈吧网页所用的 WebViewClient：链接在本 WebView 内打开，页面事件由调用方覆写
 */
public class UploadWebViewClient extends WebViewClient {
}

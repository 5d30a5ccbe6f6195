/*
 * Routes every WebView file-chooser request into the single OpenFileChooserCallBack given to the
 * constructor. The openFileChooser overloads are not overrides; older WebViews find them by
 * signature, and two of them fall through to the two-argument form. onShowFileChooser, the current
 * API, adapts its Uri[] callback into the same single-Uri callback shape. So the receiver sees one
 * kind of request on every platform level. The constructor does no null check, so every path
 * assumes a receiver was supplied.
 */
package com.norterix.net.calreto.operationcircle;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 文件上传WebChomeClient
 */
public class UploadWebChomeClient extends WebChromeClient {

    /**
     * 文件上传Interface
     */
    public interface OpenFileChooserCallBack{
        public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
    }

    private OpenFileChooserCallBack mOpenFileChooserCallBack;

    public UploadWebChomeClient(OpenFileChooserCallBack openFileChooserCallBack) {
        this.mOpenFileChooserCallBack = openFileChooserCallBack;
    }

    // For Android 3.0+
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        Log.i("test", "Android 3.0+");
        // Every overload and onShowFileChooser end here, so this is the one place where a request
        // is handed to the receiver.
        mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    // For Android < 3.0
    public void openFileChooser(ValueCallback<Uri> uploadMsgs) {
        Log.i("test", "openFileChooser<3.0");
        // The oldest signature carries no accept type, so an empty string is passed on. The
        // receiver must treat "" as "no filter".
        openFileChooser(uploadMsgs, "");
    }

    //For Android > 4.1
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {

        Log.i("test", "openFileChooser4.1");
        openFileChooser(uploadMsg, acceptType);
    }

    // For Android 5.0+
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        Log.i("test", "onShowFileChooser5.0");
        // The anonymous callback turns one Uri into a one-element array and a null Uri into a null
        // array. The platform treats a null array as a cancelled pick.
        openFileChooser(new ValueCallback<Uri>() {
            // The WebView accepts one answer per request; later calls are ignored.
            private boolean answered;

            @Override
            public void onReceiveValue(Uri value) {
                if (!answered) {
                    answered = true;
                    filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                }
            }
        }, TextUtils.join(",", fileChooserParams.getAcceptTypes()));
        // Returning true tells WebView this client will call filePathCallback itself. The request
        // stays pending until the wrapper above receives a value.
        return true;
    }

}

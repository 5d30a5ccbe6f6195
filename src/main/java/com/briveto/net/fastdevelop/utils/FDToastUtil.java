/*
 * Forwards a message, or a string resource looked up through the context, to Tools.showInfo for
 * display.
 */
package com.briveto.net.fastdevelop.utils;

import android.content.Context;

import com.norterix.net.microsearchclient.util.Tools;

/**
 * 短提示，交给 Tools.showInfo 显示
 */
public class FDToastUtil {

	public static void show(Context context, String msg) {
		Tools.showInfo(context, msg);
	}

	public static void show(Context context, int resId) {
		Tools.showInfo(context, context.getString(resId));
	}
}

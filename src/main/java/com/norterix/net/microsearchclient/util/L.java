/*
 * Thin logging front: debug and error lines are written only when the build is not a release,
 * while info lines always go to LogUtil.
 */
package com.norterix.net.microsearchclient.util;

import android.util.Log;

/**
 * 日志，发布版本（BaseApplication.isRelease）不输出；i 交给 LogUtil
 */
public class L {

	private static final String TAG = "XX";

	public static void d(String msg) {
		if (!BaseApplication.isRelease) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (!BaseApplication.isRelease) {
			Log.e(TAG, msg);
		}
	}

	public static void e(Class<?> clazz, String msg) {
		if (!BaseApplication.isRelease) {
			Log.e(clazz.getSimpleName(), msg);
		}
	}

	/**
	 * There is no release check here; LogUtil decides for info lines.
	 */
	public static void i(String msg) {
		LogUtil.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		LogUtil.i(tag, msg);
	}
}

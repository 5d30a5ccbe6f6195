// Replacement for xUtils 2's LogUtils, written from this app's calls: debug logging tagged with the calling class and method.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private LogUtils() {
	}

	public static void d(String content) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String className = caller.getClassName();
		String tag = className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName()
				+ "(L:" + caller.getLineNumber() + ")";
		Log.d(tag, String.valueOf(content));
	}
}

/*
 * Puts console printing and verbose Android logging behind a single DEBUG switch. The one-argument
 * Log uses the fixed tag, and the two-argument form uses the caller's tag.
 */
package com.briveto.net.fastdevelop.utils;

import android.util.Log;

/**
 * 输出调试信息
 */
public class Debug {
	
	private static boolean DEBUG = true;
	private final static String TAG = "KAPP";
	
	public static void print(Object object){
		if (DEBUG) {
			System.out.println(object+"");
		}
	}
	
	public static void Log(String TAG,String MSG) {
		if (DEBUG) {
			Log.v(TAG,MSG);
		}
	}
	
	public static void Log(String MSG) {
		if (DEBUG) {
			Log.v(TAG,MSG);
		}
	}
}

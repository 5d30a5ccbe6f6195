/*
 * Formats a message with String.format and writes it to the Android log at the level the method
 * name picks. Overloads that take a Throwable attach its stack trace, and a call that passes a
 * Throwable right after the format string resolves to those overloads. Because every message is
 * formatted, a literal percent sign must be written as %%.
 */
package com.calreto.tools;

import android.util.Log;

/**
 * only log in android
 *
 */
public final class LogUtils {

	public static void d(String tag,String formatstring,Throwable e,Object ... args) {
		Log.d(tag, String.format(formatstring, args),e);
	}
	public static void i(String tag,String formatstring,Throwable e,Object ... args) {
		Log.d(tag, String.format(formatstring, args),e);
	}
	public static void w(String tag,String formatstring,Throwable e,Object ... args) {
		Log.w(tag, String.format(formatstring, args),e);
	}
	public static void e(String tag,String formatstring,Throwable e,Object ... args) {
		Log.e(tag, String.format(formatstring, args),e);
	}


	public static void d(String tag,String formatstring,Object ... args) {
		Log.d(tag, String.format(formatstring, args));
	}
	public static void i(String tag,String formatstring,Object ... args) {
		Log.d(tag, String.format(formatstring, args));
	}
	public static void w(String tag,String formatstring,Object ... args) {
		Log.w(tag, String.format(formatstring, args));
	}
	public static void e(String tag,String formatstring,Object ... args) {
		Log.e(tag, String.format(formatstring, args));
	}
}

/*
 * Logs at info level only while BaseApplication.isRelease is false; msg + "" turns null into
 * "null".
 */
package com.norterix.net.microsearchclient.util;

import android.util.Log;

/**
 * <b>描述 ：打印日志的工具 如果在release 版本中将不打印 </b><br>
 */
public class LogUtil {

    public static void i(String tag, Object msg) {
        if (!BaseApplication.isRelease) {
            Log.i(tag, msg + "");
        }
    }
}

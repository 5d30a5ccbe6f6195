/*
 * Refreshes the app-wide network type and, in the checking variant, shows a toast when no network
 * is available.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;

import com.briveto.net.fastdevelop.utils.FDToastUtil;

public class NetworkUtil {

	/** 发送前刷新 BaseApplication.networkType */
	public static void sendingCheckNetworkUtil(Context context) {
		BaseApplication.networkType = NetUtil.getNetworkState(context);
	}

	/** 刷新网络状态，没有网络时提示 */
	public static void checkNetworkUtil(Context context) {
		sendingCheckNetworkUtil(context);
		// Reads the field just set, so the toast reflects this call's check.
		if (BaseApplication.networkType == BaseApplication.NETWORKTYPE_NONE) {
			FDToastUtil.show(context, "网络不可用，请检查网络设置");
		}
	}
}

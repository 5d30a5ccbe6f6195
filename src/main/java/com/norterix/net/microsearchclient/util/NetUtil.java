/*
 * Turns the network receiver's connection flags into one of the application's three network type
 * constants.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;

import com.norterix.net.microsearchclient.receiver.NetWorkReceiver;

public class NetUtil {

	/**
	 * 当前网络：BaseApplication.NETWORKTYPE_NONE（0）、_WIFI 或 _MOBILE
	 */
	public static int getNetworkState(Context context) {
		// Refreshes the receiver's state first, so the two checks below read current values.
		NetWorkReceiver.initState(context);
		if (!NetWorkReceiver.isNetWorkConnect()) {
			return BaseApplication.NETWORKTYPE_NONE;
		}
		return NetWorkReceiver.isWIFIConnect() ? BaseApplication.NETWORKTYPE_WIFI
				: BaseApplication.NETWORKTYPE_MOBILE;
	}
}

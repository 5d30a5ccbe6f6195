/*
 * Gives the app its network helper from the fast-develop base class.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;

import com.briveto.net.fastdevelop.net.FDNetManagement;

/**
 * 应用的网络请求：getJson / getString，Handler 收到 2001 开始、2002 成功、2003 失败（见 FDNetManagement）
 */
public class NetManagement extends FDNetManagement {

	private NetManagement(Context context) {
		super(context);
	}

	public static NetManagement getNetManagement(Context context) {
		// Builds a new instance on every call; nothing is cached.
		return new NetManagement(context);
	}
}

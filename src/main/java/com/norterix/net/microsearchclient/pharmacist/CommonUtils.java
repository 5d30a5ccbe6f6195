/*
 * Toast helper that needs no caller Context because it uses the application instance.
 */
package com.norterix.net.microsearchclient.pharmacist;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;

/**
 * 通用工具
 */
public class CommonUtils {

	/**
	 * 用应用的 Context 显示短提示
	 */
	public static void showToast(String msg) {
		FDToastUtil.show(BaseApplication.mInstance, msg);
	}
}

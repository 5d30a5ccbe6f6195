/*
 * Reads screen size and status bar height from the display metrics and resources, and converts dp
 * to px.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class PixelUtil {

	/** dp 转 px（四舍五入） */
	public static int dp2px(float dp, Context context) {
		// Adding 0.5 before truncating rounds the result: 45 dp at density 2.75 is 123.75, and
		// adding 0.5 gives 124.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕宽度（px） */
	public static int screen_width_px(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 屏幕高度（px） */
	public static int screen_high_px(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 状态栏高度（px），取不到时为 0 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}

/*
 * Reads the screen width in pixels, and helps decide when to close the soft keyboard after a touch
 * outside an EditText.
 */
package com.calreto.tools;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 屏幕尺寸与输入法
 */
public final class DisplayMetricsUtil {

	/** 屏幕宽度（px） */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** 点在输入框以外时返回 true（应收起输入法） */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		// A view that is not an EditText never asks for the keyboard to be hidden.
		if (!(v instanceof EditText)) {
			return false;
		}
		int[] location = new int[2];
		v.getLocationInWindow(location);
		float x = event.getX();
		float y = event.getY();
		// The event's x and y are compared with the view's window position, so they must be in
		// window coordinates. A point exactly on an edge counts as inside.
		return x < location[0] || x > location[0] + v.getWidth()
				|| y < location[1] || y > location[1] + v.getHeight();
	}

	public static void hideInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}

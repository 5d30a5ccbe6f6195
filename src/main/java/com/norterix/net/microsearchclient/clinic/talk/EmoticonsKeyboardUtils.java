/*
 * Hides the on-screen keyboard for a given view, or for whatever view holds focus in an activity.
 */
package com.norterix.net.microsearchclient.clinic.talk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 关闭软键盘
 */
public class EmoticonsKeyboardUtils {

	public static void closeSoftKeyboard(Activity activity) {
		// With nothing focused there is no window token to pass, so the call does nothing.
		View view = activity.getCurrentFocus();
		if (view != null) {
			closeSoftKeyboard(view);
		}
	}

	public static void closeSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}

/*
 * Shows or hides the soft keyboard for one input field through the input method service.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开与关闭
 */
public class KeyBoardUtils {

	public static void openKeybord(EditText editText, Context context) {
		// Focus comes first so the input method attaches to this field.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	/** 没有输入框（如点赞时评论框未打开过）则无键盘可关 */
	public static void closeKeybord(EditText editText, Context context) {
		if (editText == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides by the field's window token, so the keyboard serving that window closes.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}

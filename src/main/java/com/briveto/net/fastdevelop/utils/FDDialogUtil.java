package com.briveto.net.fastdevelop.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具
 */
public class FDDialogUtil {

	/**
	 * 创建并显示一个等待对话框
	 * @param message  提示文字
	 * @param positive 确定按钮文字，null 时没有该按钮
	 * @param negative 取消按钮文字，null 时没有该按钮
	 * @param listener 按钮监听
	 * @param type     对话框类型，1：等待（转圈）
	 */
	public static Dialog create(Context context, String message, String positive,
			String negative, DialogInterface.OnClickListener listener, int type) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		if (positive != null) {
			// Both buttons share one listener, which tells them apart by its which argument:
			// BUTTON_POSITIVE or BUTTON_NEGATIVE.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, positive, listener);
		}
		if (negative != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative, listener);
		}
		// The dialog is already shown on return, so callers only dismiss it. The context must be a
		// running Activity.
		dialog.show();
		return dialog;
	}
}

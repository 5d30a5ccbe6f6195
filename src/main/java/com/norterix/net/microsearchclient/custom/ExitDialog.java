/*
 * Thin builder around AlertDialog.Builder for a two-button confirmation dialog. Every setter
 * returns the same Builder for chaining, and create builds the dialog without showing it.
 */
package com.norterix.net.microsearchclient.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框：标题、提示和确定、取消两个按钮（退出登录、讲座重新获取身份）
 */
public class ExitDialog {

	public static class Builder {
		/**
		 * All calls forward to this standard builder, so each argument behaves exactly as it does
		 * there.
		 */
		private final AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		public Dialog create() {
			return builder.create();
		}
	}
}

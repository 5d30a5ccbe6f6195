/*
 * A message box with one button, built on a plain Dialog through a fluent chain. builder()
 * inflates the layout and creates the dialog and the view fields, so it must come first. setMsg,
 * setNegativeButton and the show and dismiss methods all act on what it made. The dialog is 85% of
 * the screen width and as tall as its content.
 */
package com.norterix.net.microsearchclient.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;

/**
 * iOS 风格的提示框（一条消息、一个按钮），不是 android.app.AlertDialog。
 * 用法：new AlertDialog(ctx).builder().setMsg(..).setNegativeButton(..).show()
 */
public class AlertDialog {
	private final Context context;
	private Dialog dialog;
	private TextView txt_msg;
	private Button btn_neg;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		dialog = new Dialog(context, R.style.dialog);
		// 宽度为屏幕的 85%
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (PixelUtil.screen_width_px(context) * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** 点击后先回调，再关闭对话框 */
	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		btn_neg.setText(text);
		// The wrapper replaces any earlier listener on the button, so calling setNegativeButton
		// twice keeps only the last callback. A null listener still makes the button close the
		// dialog.
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}

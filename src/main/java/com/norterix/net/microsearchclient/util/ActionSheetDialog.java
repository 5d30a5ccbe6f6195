/*
 * Builds a bottom sheet of tappable text rows above a fixed cancel row, using a fluent chain on a
 * plain Dialog. builder() inflates the layout and creates the dialog and the row container, so it
 * must run before any other method, because every setter then works on what it made. Each added
 * row closes the sheet and reports its 1-based position to its listener.
 */
package com.norterix.net.microsearchclient.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;

/**
 * iOS 风格的底部选项菜单，最下面是“取消”。
 * 用法：new ActionSheetDialog(ctx).builder().addSheetItem(..)...show()
 */
public class ActionSheetDialog {
	private final Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Sizes the content to the full screen width and pins the window to the bottom-left, so the
	 * sheet runs along the bottom edge. The cancel row only dismisses and reports nothing.
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				PixelUtil.screen_width_px(context), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 添加一项；点击时关闭菜单并回调 onClick(which)，which 从 1 开始
	 */
	public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Taken from the row count before this row is added, so numbers follow call order: the
		// first row gets 1 and the third gets 3.
		final int which = lLayout_content.getChildCount() + 1;
		TextView item = new TextView(context);
		item.setText(text);
		// setTextSize without a unit takes scaled pixels (sp).
		item.setTextSize(18);
		item.setGravity(Gravity.CENTER);
		item.setTextColor(Color.parseColor(color.getName()));
		item.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, PixelUtil.dp2px(45, context));
		// Leaves a 1 px gap under each row.
		params.bottomMargin = 1;
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling the listener, so anything the listener opens appears
				// after this sheet has closed.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		lLayout_content.addView(item, params);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public enum SheetItemColor {
		Blue("#037BFF");

		private final String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}

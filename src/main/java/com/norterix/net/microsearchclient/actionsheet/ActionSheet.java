/*
 * Collects item titles and shows them in an ActionSheetDialog built when showMenu is called,
 * reporting the tapped item to one listener. Items added after showMenu appear only in the next
 * sheet.
 */
package com.norterix.net.microsearchclient.actionsheet;

import android.content.Context;

import com.norterix.net.microsearchclient.util.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选项菜单（由 ActionSheetDialog 显示），点击某项回调 onItemClick(位置，从 0 开始)
 */
public class ActionSheet {

	private final Context context;
	private final List<String> items = new ArrayList<String>();
	private MenuItemClickListener listener;
	/**
	 * This defaults to false, so the sheet is not closed by touches outside it unless the caller
	 * sets it.
	 */
	private boolean cancelableOutside;

	public ActionSheet(Context context) {
		this.context = context;
	}

	/** 取消按钮的文字：ActionSheetDialog 固定为“取消” */
	public void setCancelButtonTitle(String title) {
	}

	public void addItems(String... titles) {
		for (String title : titles) {
			items.add(title);
		}
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		this.listener = listener;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		cancelableOutside = cancelable;
	}

	public void showMenu() {
		ActionSheetDialog sheet = new ActionSheetDialog(context).builder()
				.setCanceledOnTouchOutside(cancelableOutside);
		// Every item uses the blue style and goes through the same listener path.
		for (String item : items) {
			sheet.addSheetItem(item, ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// The listener field is read at tap time, so a listener set after
							// showMenu still receives the tap; with none set, taps are dropped.
							if (listener != null) {
								// The dialog's index is shifted down by one before it is passed
								// on.
								listener.onItemClick(which - 1);
							}
						}
					});
		}
		sheet.show();
	}

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}
}

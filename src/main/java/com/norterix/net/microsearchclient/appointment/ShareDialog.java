/*
 * Dialog showing the platform names in a white four-column grid. Taps go to the listener given
 * through setOnItemClickListener, with a position equal to the index in PLATFORMS.
 */
package com.norterix.net.microsearchclient.appointment;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享平台选择：每项为 HashMap，键 ItemText 为平台名（微信、新浪微博、QQ、微信朋友圈、微信收藏、QQ空间、SMS、EMAIL）
 */
public class ShareDialog extends Dialog {
	/**
	 * The order here is the position a click listener receives, e.g. 3 for "微信朋友圈".
	 */
	private static final String[] PLATFORMS = { "微信", "新浪微博", "QQ", "微信朋友圈", "微信收藏", "QQ空间", "SMS", "EMAIL" };

	private final GridView gridView;

	public ShareDialog(Activity activity) {
		super(activity, R.style.dialog);
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (String platform : PLATFORMS) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ItemText", platform);
			items.add(item);
		}
		gridView = new GridView(activity);
		// With eight platforms and four columns, the grid shows two rows.
		gridView.setNumColumns(4);
		gridView.setBackgroundColor(0xffffffff);
		gridView.setAdapter(new SimpleAdapter(activity, items, android.R.layout.simple_list_item_1,
				new String[] { "ItemText" }, new int[] { android.R.id.text1 }));
		setContentView(gridView);
		// Touching outside the grid closes the dialog.
		setCanceledOnTouchOutside(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
	}
}

/*
 * Finds child views of a list row by id once and keeps them in a SparseArray stored in the row's
 * tag.
 */
package com.norterix.net.microsearchclient.adapterbase;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的控件缓存：每行的控件按 id 存在该行 View 的 tag 中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The row's tag must be unset or such an array; a tag of any other type fails this cast.
		SparseArray<View> views = (SparseArray<View>) convertView.getTag();
		if (views == null) {
			views = new SparseArray<View>();
			convertView.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			views.put(id, child);
		}
		return (T) child;
	}
}

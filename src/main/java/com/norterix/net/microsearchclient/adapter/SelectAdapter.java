/*
 * Shows each map of the filter data as one plain text row.
 */
package com.norterix.net.microsearchclient.adapter;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;

/**
 * 下拉筛选列表：type "1" 为省市（name），"2" 为科室（sub_name）
 */
public class SelectAdapter extends BaseListAdapter<HashMap<String, Object>> {
	/**
	 * "2" shows the "sub_name" value; any other value, including "1" or null, shows "name".
	 */
	private String type;

	public SelectAdapter(Context context, ArrayList<HashMap<String, Object>> list, String type) {
		super(context, list);
		this.type = type;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no recycled one is passed in.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1))
				.setText(DataUtils.getString(list.get(position), "2".equals(type) ? "sub_name" : "name"));
		return convertView;
	}
}

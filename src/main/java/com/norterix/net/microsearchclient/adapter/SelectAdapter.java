package com.norterix.net.microsearchclient.adapter;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calreto.tools.DataUtils;

/**
 * 下拉筛选列表：type "1" 为省市（name），"2" 为科室（sub_name）
 */
public class SelectAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	private String type;

	public SelectAdapter(Context context, ArrayList<HashMap<String, Object>> list, String type) {
		this.context = context;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1))
				.setText(DataUtils.getString(list.get(position), "2".equals(type) ? "sub_name" : "name"));
		return convertView;
	}
}

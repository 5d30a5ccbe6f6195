/*
 * Fills item_search_circle rows for the group search results. bindView reuses or inflates a row,
 * and initVIew points the shared view fields at that row's children through ViewHolder. setData
 * then writes the group's avatar, number, name and introduction from the map at the position. The
 * fields therefore belong only to the row bound last.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.view.RoundImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索圈子的适配器
 *
 */

public class SearchCircleAdapter extends
		BaseListAdapter<HashMap<String, Object>> {
	private HashMap<String, Object> map;
	private TextView group_number;
	private TextView group_introduction;
	private TextView group_name;
	private Button btn_hot_attention;
	private RoundImageView group_head;

	public SearchCircleAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_search_circle, parent,
					false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	}

	private void setData(int position) {
		// The maps come from the list shared with SearchCircleActivity, whose reply handler clears
		// or appends to it before calling notifyDataSetChanged.
		map = list.get(position);
		// Every value is read through DataUtils.getString and trimmed, so stray spaces in the
		// server fields never reach the views.
		String head = DataUtils.getString(map, "head_portrait_thumb").toString().trim();
		String num = DataUtils.getString(map, "group_number").toString().trim();
		String groupname = DataUtils.getString(map, "group_name").toString().trim();
		String introduction = DataUtils.getString(map, "group_introduction").toString().trim();
		// ImageLoader loads the trimmed head_portrait_thumb URL into group_head asynchronously, so
		// the image can appear after the row's text.
		ImageLoader.getInstance().displayImage(head,
				group_head);
		// The group number is shown after the "圈号：" prefix.
		group_number.setText("圈号："+num);
		group_introduction.setText(introduction);
		group_name.setText(groupname);
	}

	private void initVIew(View convertView) {
		group_number = (TextView) ViewHolder.get(convertView, R.id.group_number);
		group_introduction = (TextView) ViewHolder.get(convertView,
				R.id.group_introduction);
		btn_hot_attention = (Button) ViewHolder.get(convertView,
				R.id.btn_hot_attention);
		group_head = (RoundImageView) ViewHolder.get(convertView,
				R.id.group_head);
		group_name = (TextView) ViewHolder.get(convertView, R.id.group_name);
	}
}

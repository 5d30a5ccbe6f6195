/*
 * Lists group chats by name, each with the same fixed group icon. bindView takes the row's map
 * from groupList and looks up the views into fields. It then reads the map's values into more
 * fields and writes them to the views, so those calls must keep that order.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupChatListAdapter extends BaseListAdapter<HashMap<String, Object>> {
	ArrayList<HashMap<String, Object>> groupList = null;
	private TextView tv_group_name;
	private ImageView iv_group;
	private String group_name, head_portrait_thumb;

	public GroupChatListAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
		// The cast requires the caller to pass an ArrayList; any other List type throws
		// ClassCastException here.
		this.groupList = (ArrayList<HashMap<String, Object>>) list;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_group_list_item, parent, false);
		}

		HashMap<String, Object> map = groupList.get(position);
		initView(convertView);
		getInfor(map);
		setText(position);
		return convertView;
	}

	public void initView(View convertView) {
		iv_group = (ImageView) ViewHolder.get(convertView, R.id.iv_group);
		tv_group_name = (TextView) ViewHolder.get(convertView, R.id.tv_group_name);
	}

	/**
	 * Values are read through DataUtils.getString and trimmed before being stored in the shared
	 * fields that setText reads.
	 */
	public void getInfor(HashMap<String, Object> map) {
		group_name = DataUtils.getString(map, "group_name").toString().trim();
		head_portrait_thumb = DataUtils.getString(map, "head_portrait_thumb").toString().trim();
	}

	public void setText(int pos) {
		tv_group_name.setText(group_name);
		// Every row gets the same bundled group icon, whatever the row's map holds.
		iv_group.setImageResource(R.drawable.vsun_group_chat);
	}
	class ImageOnclick implements View.OnClickListener {
		Context context;
		int pos;

		public ImageOnclick(Context context, int position) {
			this.context = context;
			pos = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			}
		}
	}
}

/*
 * Shows each member map in the list as one grid cell with a nickname and an avatar. getView
 * inflates the row layout given to the constructor only when no recycled view is passed in. It
 * then fills the cell from the map's "nickname" and "head_portrait_thumb" values. An empty
 * thumbnail address gets a built-in image, and any other address goes to the shared ImageLoader.
 */
package com.norterix.net.calreto.operationcircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 建圈成功界面的圈成员格子（头像和昵称），只作展示：邀请和移除成员在圈名片里做
 */
public class CircleSuccessGroupAdapter extends ArrayAdapter<HashMap<String, Object>> {
	private final int res;
	/** 成员来自圈名片（openVsunGroupCard）时为 true */
	public boolean fromCircle;

	public CircleSuccessGroupAdapter(Context context, int textViewResourceId,
			ArrayList<HashMap<String, Object>> list, String groupId) {
		super(context, textViewResourceId, list);
		// The resource id passed to the superclass is also kept here because getView inflates it
		// itself.
		this.res = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(res, parent, false);
		}
		HashMap<String, Object> member = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(DataUtils.getString(member, "nickname"));
		ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
		String head = DataUtils.getString(member, "head_portrait_thumb");
		// Setting the default image in this branch also replaces the avatar that a recycled cell
		// showed for an earlier member.
		if ("".equals(head)) {
			avatar.setImageResource(R.drawable.ic_tab_my_press);
		} else {
			ImageLoader.getInstance().displayImage(head, avatar);
		}
		return convertView;
	}
}

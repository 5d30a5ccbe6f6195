/*
 * Binds each map in the list to an item_my_attention row. bindView inflates a row only when no
 * recycled view is passed in. initVIew then points the shared view fields at that row's children
 * through ViewHolder, and setData fills them from the map at the position. The fields and map are
 * overwritten on every bind and so only ever describe the last bound row, which is why setData
 * must run right after initVIew.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class MyAttentionManageAdapter extends BaseListAdapter<HashMap<String, Object>> {
	private HashMap<String, Object> map;
	private ImageView circle_head;
	private TextView circle_name;
	private TextView content;
	private TextView tv_time;
	private TextView red_myatt;

	public MyAttentionManageAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_attention, parent,
					false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	}

	private void setData(int position) {
		map = list.get(position);
		// head_portrait, group_name and group_introduction are read with toString and no null
		// check, so every row map must carry all three keys.
		ImageLoader.getInstance().displayImage(
				map.get("head_portrait").toString(), circle_head);
		circle_name.setText(map.get("group_name").toString());
		content.setText(map.get("group_introduction").toString());
		// The time stays empty when add_time is absent or an empty string. Otherwise it is parsed
		// as a long and formatted by TimeUtil.getTime, so a non-numeric value throws
		// NumberFormatException.
		String time = "";
		if (map.get("add_time") != null) {
			time = map.get("add_time").toString();
			if (!"".equals(time)) {
				time = TimeUtil.getTime(Long.parseLong(time));
			}
		}
		tv_time.setText(time);
		// A state of "3" shows the red marker, and "1" or a missing key hides it. Any other value
		// sets nothing, so the marker keeps whatever visibility the recycled view last had.
		if (map.containsKey("state")) {
			String state = map.get("state").toString();
			if ("3".equals(state)) {
				red_myatt.setVisibility(View.VISIBLE);
			} else if ("1".equals(state)) {
				red_myatt.setVisibility(View.GONE);
			}
		} else {
			red_myatt.setVisibility(View.GONE);
		}
	}

	private void initVIew(View convertView) {
		circle_head = (ImageView) ViewHolder.get(convertView, R.id.circle_head);
		circle_name = (TextView) ViewHolder.get(convertView, R.id.circle_name);
		content = (TextView) ViewHolder.get(convertView, R.id.content);
		tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
		red_myatt = (TextView) ViewHolder.get(convertView, R.id.red_myatt);
	}
}

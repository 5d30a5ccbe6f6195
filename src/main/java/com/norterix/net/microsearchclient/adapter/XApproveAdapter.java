/*
 * Binds a list of review maps into rows that show the reviewer's name, with the first row laid out
 * differently from the rest. bindView inflates a row only when none is recycled. initview resolves
 * the three views into instance fields, and setdata fills them for the position, so initview must
 * run first.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;

import java.util.HashMap;
import java.util.List;

public class XApproveAdapter extends BaseListAdapter<HashMap<String, Object>> {
	TextView tv_don, tv_name;
	ImageView iv_approve;
	String review_id, name;

	public XApproveAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_item_xapprove, parent, false);
		}
		initview(convertView);
		setdata(position);
		return convertView;
	}

	private void setdata(int position) {
		// Both keys must be present: get returns null for a missing key, and toString on null
		// throws.
		review_id = list.get(position).get("review_id").toString();
		name = list.get(position).get("review_user_name").toString();
		// Position 0 shows the approve icon and hides tv_don, while every later row shows tv_don
		// and hides the icon. In a three-reviewer list, only the first row has the icon. All three
		// visibilities are set in both branches so recycled rows switch correctly.
		if (position == 0) {
			tv_don.setVisibility(View.GONE);
			tv_name.setVisibility(View.VISIBLE);
			iv_approve.setVisibility(View.VISIBLE);
		} else {
			tv_don.setVisibility(View.VISIBLE);
			tv_name.setVisibility(View.VISIBLE);
			iv_approve.setVisibility(View.GONE);
		}
		tv_name.setText(name);
	}

	private void initview(View convertView) {
		tv_don = ViewHolder.get(convertView, R.id.tv_don);
		tv_name = ViewHolder.get(convertView, R.id.tv_name);
		iv_approve = ViewHolder.get(convertView, R.id.iv_approve);
	}
}

/*
 * Binds a body-part list in which each map is either a section heading or a selectable body part.
 * The two kinds are told apart by whether the trimmed "bodypart" value is empty. Headings show in
 * the l1 layout and body parts in l2. Clicking l2 opens the symptom search screen with the part's
 * id and name as extras. Views and strings are kept in adapter fields for the row currently being
 * bound.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.knowledge.SymptomSearchActivity;

import java.util.HashMap;
import java.util.List;

public class SiteSymptomAdapter extends BaseListAdapter<HashMap<String, Object>> {

	private TextView tv_top, tv_bottom;
	private LinearLayout l1, l2;
	private String bodypart, body_parts_name, kb_body_parts_id;

	public SiteSymptomAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_site_symptom, parent, false);
		}
		initView(convertView);
		setData(position);
		return convertView;
	}

	public void setData(int position) {
		bodypart = DataUtils.getString(list.get(position), "bodypart").toString().trim();
		// An empty bodypart value means the row is a body part, not a heading.
		if (bodypart.equals("")) {

			kb_body_parts_id = DataUtils.getString(list.get(position), "kb_body_parts_id").toString().trim();
			body_parts_name = DataUtils.getString(list.get(position), "body_parts_name").toString().trim();
			// Exactly one of the two layouts is visible per row, so a recycled view switches
			// cleanly between the two kinds.
			l2.setVisibility(View.VISIBLE);
			l1.setVisibility(View.GONE);
			tv_bottom.setText(body_parts_name);
			// At click time the listener reads the list again instead of the fields, because later
			// binds overwrite the fields.
			l2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SymptomSearchActivity.class);
					intent.putExtra("kb_body_parts_id", DataUtils.getString(list.get(position), "kb_body_parts_id").toString().trim());
					intent.putExtra("body_parts_name", DataUtils.getString(list.get(position), "body_parts_name").toString().trim());
					mContext.startActivity(intent);
				}

			});
		} else {
			// Heading rows set no listener. l2, which carries the body-part listener, is hidden
			// for them.
			tv_top.setText(bodypart);
			l2.setVisibility(View.GONE);
			l1.setVisibility(View.VISIBLE);
		}
		tv_bottom.setText(body_parts_name);
		tv_top.setText(bodypart);

	}

	public void initView(View convertView) {
		// tv_top and tv_bottom are looked up directly, while the two layouts go through
		// ViewHolder.get.
		tv_top = (TextView) convertView.findViewById(R.id.tv_top);
		tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);
		l1 = (LinearLayout) ViewHolder.get(convertView, R.id.l1);
		l2 = (LinearLayout) ViewHolder.get(convertView, R.id.l2);
	}

}

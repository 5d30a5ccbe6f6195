/*
 * Shows one scheduled talk per list row: bindView inflates a row only when none is recycled,
 * points the view fields at that row's text views, then fills them from the map at that position.
 * The six view fields are shared by all rows and are overwritten on every bind, so initVIew must
 * run before setData.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

/**
 * List adapter whose items are string-keyed maps from a server response; it reads the speech time,
 * host, lecturer, title and summary keys.
 */
public class ChairListAdapter extends BaseListAdapter<HashMap<String, Object>> {

	private TextView chair_time;
	private TextView chair_date;
	private TextView chair_master_name;
	private TextView chair_name;
	private TextView chair_describe;
	private TextView chair_introduce;
	
	public ChairListAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chairlist_details, parent, false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	}
	
	/**
	 * 赋值
	 */
	private void setData(int position) {
		try {
			// The position comes from bindView, so it is within the list that the base adapter
			// holds.
			HashMap<String, Object> map = list.get(position);
			//演讲时间
			long start_time = Long.parseLong(DataUtils.getString(map, "speech_star_time").toString().trim()+"000");
			String speech_start_time = TimeUtil.getHourAndMin(start_time);
			long end_time = Long.parseLong(DataUtils.getString(map, "speech_end_time").toString().trim()+"000");
			String speech_end_time = TimeUtil.getHourAndMin(end_time);
			// The date label is taken from the end time, not the start time.
			String MMdd_time = TimeUtil.getMMdd(end_time);
			chair_time.setText(speech_start_time+"-"+speech_end_time);
			chair_date.setText(MMdd_time);
			//话题主持
			chair_master_name.setText(DataUtils.getString(map, "host_nickname").toString().trim());
			//讲师
			chair_name.setText(DataUtils.getString(map, "nickname").toString().trim());
			//话题
			chair_describe.setText(DataUtils.getString(map, "speech_title").toString().trim());
			//演讲简介
			chair_introduce.setText(DataUtils.getString(map, "speech_summary").toString().trim());
		} catch (NumberFormatException e) {
			// A non-numeric or empty time stops here, so none of the four text fields below are
			// set for this row.
			e.printStackTrace();
		}
	}

	private void initVIew(View convertView) {
		// Each lookup is made against the row passed in, so the fields always refer to the row
		// currently being bound.
		chair_time = ViewHolder.get(convertView, R.id.chair_time);
		chair_date = ViewHolder.get(convertView, R.id.chair_date);
		chair_master_name = ViewHolder.get(convertView, R.id.chair_master_name);
		chair_name = ViewHolder.get(convertView, R.id.chair_name);
		chair_describe = ViewHolder.get(convertView, R.id.chair_describe);
		chair_introduce = ViewHolder.get(convertView, R.id.chair_introduce);
		
	}
}

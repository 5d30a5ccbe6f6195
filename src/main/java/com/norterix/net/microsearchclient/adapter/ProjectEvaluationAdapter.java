/*
 * Lists project evaluations as rows showing user name, comment text and time, read from each map's
 * "user_name", "cir_content" and "time" entries. Rows alternate between two background colours by
 * even or odd position.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;

import java.util.List;
import java.util.Map;

public class ProjectEvaluationAdapter extends BaseAdapter {

	private List<Map<String, String>> data;
	private Context context;
	public ProjectEvaluationAdapter(Context context, List<Map<String, String>> data){
		this.context = context;
		this.data = data;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder keeps the three text views found when the row is inflated, so recycled rows
		// skip the lookups.
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_project_evaluate, null);
			viewHolder.tv_user_name = (TextView)convertView.findViewById(R.id.tv_user_name);
			viewHolder.tv_user_evaluate = (TextView)convertView.findViewById(R.id.tv_user_evaluate);
			viewHolder.tv_evaluate_date = (TextView)convertView.findViewById(R.id.tv_evaluate_date);
			convertView.setTag(viewHolder);
			// The background is set on both the new-view and the recycled-view paths, because a
			// recycled view may come from a row of the other parity: position 4 gets the first
			// colour, position 5 the second.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#EDEFFA"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#E5EAEE"));
			}
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#EDEFFA"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#E5EAEE"));
			}
		}
		
		String userName = DataUtils.getString(data.get(position), "user_name");
		String userEvaluate = DataUtils.getString(data.get(position), "cir_content");
		String evaluateDate = DataUtils.getString(data.get(position), "time");
		viewHolder.tv_user_name.setText(userName);
		viewHolder.tv_user_evaluate.setText(userEvaluate);
		viewHolder.tv_evaluate_date.setText(evaluateDate);
		return convertView;
	}

	/**
	 * One holder is stored as each inflated row's tag and read back on reuse.
	 */
	private class ViewHolder{
		TextView tv_user_name;
		TextView tv_user_evaluate;
		TextView tv_evaluate_date;
	}

}

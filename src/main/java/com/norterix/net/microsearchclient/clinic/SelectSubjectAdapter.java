/*
 * Adapts a list of subject maps for one column of a two-column picker. With orientation "left" it
 * inflates the left-column row and shows f_subject_name; with "right" it inflates the right-column
 * row and shows s_subject_name. The caller marks one row with setPosition. getView highlights that
 * row by showing tv_hua and selecting its container, and clears both on every other row. Rows are
 * recycled through a HoldView stored as the view's tag.
 */
package com.norterix.net.microsearchclient.clinic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectSubjectAdapter extends BaseAdapter {
	/**
	 * Index of the highlighted row; -1 means no row is highlighted.
	 */
	int positioni=-1;
	Context context;
	ArrayList<HashMap<String, Object>> data;
	String name;
	String type;
	HoldView holdView;
	String orientation;
	public SelectSubjectAdapter(Context context, ArrayList<HashMap<String, Object>> data,String type,String orientation) {
		this.context = context;
		this.data = data;
		this.type = type;
		this.orientation = orientation;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String,Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
			return position;
	}

	/**
	 * Only stores the index; rows reflect it the next time getView binds them.
	 */
	public void setPosition(int position){
		this.positioni = position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row inflates the layout for the orientation and caches its three child views
			// in a HoldView; a recycled row reuses the HoldView from its tag.
			if (convertView==null) {
			holdView = new HoldView();
			if("left".equals(orientation)){
				convertView =LayoutInflater.from(context).inflate(R.layout.item_province_city_left, parent, false);
			}else if("right".equals(orientation)){
				convertView =LayoutInflater.from(context).inflate(R.layout.item_province_city_right, parent, false);
			}
			holdView.tv = (TextView) convertView.findViewById(R.id.tv);
			holdView.tv_hua = (TextView) convertView.findViewById(R.id.tv_hua);
			holdView.ll_province_city = (LinearLayout) convertView.findViewById(R.id.ll_province_city);
			convertView.setTag(holdView);
		}else {
			holdView = (HoldView) convertView.getTag();
		}
		measureItemHeight(convertView, position);
		if("left".equals(orientation)){
			name = DataUtils.getString(data.get(position), "f_subject_name");
		}
		if("right".equals(orientation)){
			name = DataUtils.getString(data.get(position), "s_subject_name");
		}
		holdView.tv.setText(name);
		// Both branches set visibility and selection, so a recycled row never keeps the highlight
		// of the row it showed before.
		if(position==positioni){
			holdView.tv_hua.setVisibility(View.VISIBLE);
			holdView.ll_province_city.setSelected(true);
		}else {
			holdView.tv_hua.setVisibility(View.GONE);
			holdView.ll_province_city.setSelected(false);
		}
		return convertView;
	}
	/**
	 * Acts only for position 0: the listener reads the row's height on the next layout pass and
	 * then removes itself, so it fires once per registration.
	 */
	private void measureItemHeight(final View convertView, final int positionGlobal) {
		if (positionGlobal == 0) {
			convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					convertView.getHeight();
					convertView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
	}
	class HoldView {
		TextView tv;
		TextView tv_hua;
		LinearLayout ll_province_city;
	}
}

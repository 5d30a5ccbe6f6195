/*
 * Shows a list of CityData entries as single text rows holding each entry's name, reusing rows
 * through a tagged holder.
 */
package com.norterix.net.microsearchclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.CityData;

import java.util.ArrayList;

public class QuAdapter extends BaseAdapter {

	ArrayList<CityData> cityList;
	Context context;
	LayoutInflater layoutInflater;

	/**
	 * The inflater is created once here and reused for every row that needs inflating.
	 */
	public QuAdapter(Context context, ArrayList<CityData> cityList) {
		this.context = context;
		this.cityList = cityList;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return cityList.size();
	}

	public Object getItem(int position) {
		return cityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Defers to BaseAdapter, so every row reports the same view type and any row view can be
	 * recycled for any position.
	 */
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	static class HoldView {
		TextView mTvWord;
	}

	/**
	 * Inflating with a null parent is what the suppressed lint warning flags; the row is created
	 * without the parent's layout parameters.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String name = cityList.get(position).getName();
	
		HoldView holdView = null;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = layoutInflater.inflate(R.layout.city_qu_item, null);
			holdView.mTvWord = (TextView) convertView.findViewById(R.id.city_qu_tv);	
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}

		// Every bind sets the name, so a recycled row always shows the current city.
		holdView.mTvWord.setText(name);

		return convertView;
	}

}

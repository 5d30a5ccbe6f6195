/*
 * Binds promotion entries, each a map holding promotions_name, promotions_detail and
 * promotions_icon, to inflated favorable_movable_item rows and loads each icon through
 * FDImageLoader.
 */
package com.norterix.net.microsearchclient.hospital;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

class TeamAdapter extends BaseAdapter {

	Context				context;
	/**
	 * Held by reference, so changes made by the owner show after notifyDataSetChanged; getCount
	 * returns its size.
	 */
	ArrayList<HashMap<String, Object>> datas;
	LayoutInflater		layoutInflater;
	FDImageLoader fdImageLoader;
	/**
	 * Scratch values overwritten on every getView call for the row being drawn.
	 */
	String				name;
	String				detail;
	String				icon;

	public TeamAdapter(Context context, ArrayList<HashMap<String, Object>> datas) {
		this.context = context;
		this.datas = datas;
		layoutInflater = LayoutInflater.from(context);
		fdImageLoader = FDImageLoader.getInstance(context);
		// Cached images are stored under the "CalreTo" subdirectory.
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HoldView holdView;
		// Casts to String, so a non-string value throws ClassCastException, while a missing key
		// yields null.
		name = (String) datas.get(position).get("promotions_name");
		detail = (String) datas.get(position).get("promotions_detail");
		icon = (String) datas.get(position).get("promotions_icon");
		// A recycled row reuses the holder stored in its tag, which skips inflation and the view
		// lookups.
		if (convertView == null) {
			holdView = new HoldView();
			convertView = layoutInflater.inflate(R.layout.favorable_movable_item, null);
			holdView.aImg = (ImageView) convertView.findViewById(R.id.movable_img);
			holdView.aTvTitle = (TextView) convertView.findViewById(R.id.movable_title);
			holdView.aTvType = (TextView) convertView.findViewById(R.id.movable_nr);
			convertView.setTag(holdView);

		} else {
			holdView = (HoldView) convertView.getTag();
		}
		holdView.aTvTitle.setText(name);
		holdView.aTvType.setText(detail);
		// The image is requested again on each bind, so a recycled ImageView gets the icon of its
		// current position.
		fdImageLoader.displayImage(icon, holdView.aImg);

		return convertView;

	}

	/**
	 * Holds the three child views of one row so they are looked up only once per inflated view.
	 */
	class HoldView {
		ImageView	aImg;
		TextView	aTvTitle;
		TextView	aTvType;
	}

}

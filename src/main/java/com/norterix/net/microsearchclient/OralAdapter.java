/*
 * Supplies image-only rows: each position's map gives a "small_pic" address, which getView hands
 * to the image loader for the row's single ImageView. The list passed in is kept by reference, so
 * its owner can append to it and call notifyDataSetChanged to show the new rows.
 */
package com.norterix.net.microsearchclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

class OralAdapter extends BaseAdapter {
	ArrayList<HashMap<String, Object>> hashMaps;

	Context context;
	LayoutInflater layoutInflater;

	FDImageLoader fdImageLoader;

	public OralAdapter(Context context, ArrayList<HashMap<String, Object>> hashMaps) {
		this.context = context;
		this.hashMaps = hashMaps;
		layoutInflater = LayoutInflater.from(context);

		fdImageLoader = FDImageLoader.getInstance(context);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setImageUpperLimitPix(1000);
	}

	public int getCount() {
		return hashMaps.size();
	}

	public Object getItem(int position) {
		return hashMaps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is inflated and its ImageView cached in a HoldView tag only when convertView is null;
	 * otherwise the tag is reused. The image is loaded again on every call, so a recycled row does
	 * not keep its previous picture.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		{
			HoldView holdView = null;
			String newimg = (String) hashMaps.get(position).get("small_pic");
			if (convertView == null) {
				holdView = new HoldView();
				convertView = layoutInflater.inflate(
						R.layout.newspic, null);
				holdView.small_pic = (ImageView) convertView
						.findViewById(R.id.iv);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			fdImageLoader.displayImage(newimg, holdView.small_pic);
		}
		return convertView;
	}

	static class HoldView {
		ImageView small_pic;
	}

}

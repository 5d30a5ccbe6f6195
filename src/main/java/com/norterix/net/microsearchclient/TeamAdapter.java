/*
 * Builds team member rows: each position's map supplies a thumbnail address and four text values,
 * which getView binds to one image view and four text views. The list passed to the constructor is
 * kept by reference, so changes to it show after notifyDataSetChanged.
 */
package com.norterix.net.microsearchclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

class TeamAdapter extends BaseAdapter{
	
	Context context;
	LayoutInflater layoutInflater;
	FDImageLoader fransImageLoader;
	ArrayList<HashMap<String, Object>> datas;
	
	public TeamAdapter(Context context,ArrayList<HashMap<String, Object>> hashMaps) {
		this.context=context;
		this.datas=hashMaps;
		layoutInflater = LayoutInflater.from(context);
		fransImageLoader = FDImageLoader.getInstance(context);
		fransImageLoader.setImageSubDirInSDCard("CalreTo");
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

	/**
	 * Each value is read by its key ("head_thumbnail", "postion", "name", "introduction", "email")
	 * and cast to String, so the maps must hold strings or null under those keys.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		final String keyImg2 = (String) datas.get(position).get("head_thumbnail");
		String keyType2 = (String) datas.get(position).get("postion");
		String keyTitle2 = (String) datas.get(position).get("name");
		String keyDetail2 = (String) datas.get(position).get("introduction");
		String keyMail2 = (String) datas.get(position).get("email");
		// A new row is inflated and its five views cached in a HoldView tag only when convertView
		// is null; recycled rows reuse that tag.
		if (convertView == null) {
			holdView = new HoldView();
			convertView = layoutInflater.inflate(R.layout.item_lv_team, null);
			holdView.aImg = (ImageView) convertView.findViewById(R.id.iv_item_team);
			holdView.aTvTitle = (TextView) convertView
					.findViewById(R.id.tv_item_team_title);
			holdView.aTvType = (TextView) convertView
					.findViewById(R.id.tv_item_team_type);
			holdView.aTvDetail = (TextView) convertView
					.findViewById(R.id.tv_item_team_detail);
			holdView.aTvMail = (TextView) convertView
					.findViewById(R.id.tv_item_team_mail);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		
		// All five views are set on every call, so a recycled row never shows values left over
		// from its previous position.
		fransImageLoader.displayImage(keyImg2, holdView.aImg);
		holdView.aTvTitle.setText(keyTitle2);
		holdView.aTvType.setText(keyType2);
		holdView.aTvDetail.setText(keyDetail2);
		holdView.aTvMail.setText(keyMail2);
		return convertView;
	}
	class HoldView {
		ImageView aImg;
		TextView aTvTitle;
		TextView aTvType;
		TextView aTvDetail;
		TextView aTvMail;
	}
}

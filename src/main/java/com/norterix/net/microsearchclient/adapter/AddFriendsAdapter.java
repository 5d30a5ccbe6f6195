/*
 * Binds each user map from a friend search to a list row showing name, region, gender text and
 * icon, and head picture. bindView inflates a row or reuses the one it is given, then calls
 * initVIew and setData. The view fields and value fields act as shared scratch state for the row
 * being bound. setData writes into the views that initVIew just looked up, so the two must run in
 * that order.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;

import java.util.HashMap;
import java.util.List;

/** 
 * @TODO:添加好友adapter 
 */
public class AddFriendsAdapter extends BaseListAdapter<HashMap<String, Object>>{

	/**
	 * Views of the row currently being bound. initVIew reassigns them on each bindView call, so
	 * they point at only one row at a time.
	 */
	private ImageView iv_head;
	private ImageView iv_sex;
	private TextView tv_name;
	private TextView tv_address;
	private TextView tv_add;
	private TextView tv_sex;


	/**
	 * Trimmed values of the row being bound, read from its map by setData and written into the
	 * views straight away.
	 */
	private String user_name;
	private String region_name;
	private String sex;
	private String head_portrait_thumb;
	private String is_friend;
	private String user_id;

	
	public AddFriendsAdapter(Context context,
	                         List<HashMap<String, Object>> list) {
		super(context, list);
	}

	/**
	 * initVIew must run before setData, because setData writes into the views that initVIew looks
	 * up.
	 */
	public android.view.View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.find_friends_item,parent,false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	};
	
	private void initVIew(View convertView) {
		iv_head = ViewHolder.get(convertView,R.id.iv_head);
		iv_sex = ViewHolder.get(convertView,R.id.gender);
		tv_name = ViewHolder.get(convertView, R.id.tv_name);
		tv_address = ViewHolder.get(convertView, R.id.tv_address);
		tv_add = ViewHolder.get(convertView, R.id.tv_add);
		tv_sex = ViewHolder.get(convertView, R.id.tv_sex);
		
	}
	
	
	private void  setData(int position) {
		user_name = DataUtils.getString(list.get(position), "user_name").toString().trim();
		region_name = DataUtils.getString(list.get(position), "region_name").toString().trim();
		sex = DataUtils.getString(list.get(position), "sex").toString().trim();
		head_portrait_thumb = DataUtils.getString(list.get(position), "head_portrait_thumb").toString().trim();
		
		tv_name.setText(user_name);
		tv_address.setText(region_name);
		tv_sex.setText(sex);
		// Picks the gender icon by comparing the trimmed gender text with the two Chinese gender
		// values. tv_sex shows the raw text in every case.
		if("男".equals(sex)){
			iv_sex.setImageResource(R.drawable.man);
		}
		if("女".equals(sex)){
			iv_sex.setImageResource(R.drawable.women);
		}
		// After trimming, an empty thumbnail URL uses the bundled default head picture, and no
		// image load is started.
		if(!"".equals(head_portrait_thumb)){
			ImageLoader.getInstance().displayImage(head_portrait_thumb, iv_head);
		}else{
			iv_head.setImageResource(R.drawable.center_top_pic);
		}
		
		
	}
}

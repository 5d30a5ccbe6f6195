/*
 * Binds each friend map to a list row showing nickname, gender text and head picture, loaded
 * through the shared ImageLoader. bindView inflates a row or reuses the one it is given. It then
 * looks up the row's views into fields with initVIew and fills them in setData, so these calls
 * must run in that order.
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

public class AddFriendsListAdapter extends BaseListAdapter<HashMap<String, Object>>{


	/**
	 * These fields point at the views of whichever row was bound last.
	 */
	private ImageView user_head_iv;
	private TextView nickname_number_txt;
	private TextView sex_txt;
	private TextView tv_red;
	
	public AddFriendsListAdapter(Context context,
            List<HashMap<String, Object>> list) {
		 super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friend_list_lv,parent,false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	}

	private void initVIew(View convertView){
		user_head_iv = ViewHolder.get(convertView, R.id.user_head_iv);
		nickname_number_txt = ViewHolder.get(convertView, R.id.nickname_number_txt);
		sex_txt = ViewHolder.get(convertView, R.id.sex_txt);
		tv_red = ViewHolder.get(convertView, R.id.tv_red);
	}
	
	private void setData(int position){
		
		nickname_number_txt.setText(DataUtils.getString(list.get(position), "user_name"));
		sex_txt.setText(DataUtils.getString(list.get(position), "sex"));
		String pic = DataUtils.getString(list.get(position), "head_portrait_thumb");
		// "".equals(null) is false, so a null pic gets past the first test and is caught by the
		// null check. Both empty and null fall back to the default head picture.
		if(!"".equals(pic) && pic != null){
			ImageLoader.getInstance().displayImage(pic, user_head_iv);
		}else{
			user_head_iv.setImageResource(R.drawable.center_top_pic);
		}
	}
}

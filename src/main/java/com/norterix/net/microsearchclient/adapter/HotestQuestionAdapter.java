/*
 * Lists hot questions with the asker count, time, question text, doctor avatar, name and position.
 * Each row uses a holder stored as the row view's tag. The constructor configures the
 * FDImageLoader instance used for avatars. getView fills every field on every call, and reset
 * branches keep recycled rows from carrying old values forward. A hot badge shows on the first
 * five positions only.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class HotestQuestionAdapter extends BaseAdapter {
	
	private final ArrayList<HashMap<String, Object>> list;
	private final Context context;
	
	String ishot ,data;
	FDImageLoader mFdImageLoader;
	
	public HotestQuestionAdapter(Context context,
			ArrayList<HashMap<String, Object>> list,String ishot) {
		this.context = context;
		this.list = list;
		this.ishot = ishot;
		
		// The loader is told to show bitmaps, is given an upper pixel limit of 1000 and stores
		// files under the "msd" sub-directory on the SD card.
		mFdImageLoader = FDImageLoader.getInstance(context);
		
	
		mFdImageLoader.setBitmapShow(true);
		mFdImageLoader.setImageUpperLimitPix(1000);
		mFdImageLoader.setImageSubDirInSDCard("msd");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the list position, so it is not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> map = list.get(position);
		HoldlerView mHoldlerView = null;
		// A new row inflates the layout once and caches its views in the holder. A recycled row
		// reuses the holder saved through setTag.
		if (convertView == null) {
			
			mHoldlerView = new HoldlerView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.hotestquestion_item,null);
			mHoldlerView.hot_iv = (ImageView) convertView
					.findViewById(R.id.hot_iv);
			mHoldlerView.hot_head_iv = (ImageView) convertView
					.findViewById(R.id.hot_head_iv);
			mHoldlerView.doc_mame_tv = (TextView) convertView
					.findViewById(R.id.doc_mame_tv);
			mHoldlerView.doc_position_tv = (TextView) convertView
					.findViewById(R.id.doc_position_tv);
			mHoldlerView.guanzhu_tv = (TextView) convertView
					.findViewById(R.id.guanzhu_tv);
			mHoldlerView.time_tv = (TextView) convertView
					.findViewById(R.id.time_tv);
			mHoldlerView.question_tv = (TextView) convertView
					.findViewById(R.id.question_tv);

			convertView.setTag(mHoldlerView);

		} else {
			mHoldlerView = (HoldlerView) convertView
					.getTag();
		}
		
		// When a key is missing, the field shows the key name itself as text, e.g. "total_num".
		if(map.get("total_num")!=null){
			mHoldlerView.guanzhu_tv.setText(map.get("total_num").toString().trim());
		}else{
			mHoldlerView.guanzhu_tv.setText("total_num");
		}
		if(map.get("add_time")!=null){
			mHoldlerView.time_tv.setText(map.get("add_time").toString().trim());
		}else{
			mHoldlerView.time_tv.setText("add_time");
		}
		if(map.get("quesiton")!=null){
			mHoldlerView.question_tv.setText(map.get("quesiton").toString().trim());
		}else{
			mHoldlerView.question_tv.setText("quesiton");
		}
		// The avatar and the doctor's name are set only when thmb is present. Without thmb, the
		// avatar and name are cleared so a recycled row shows nothing stale.
		if(map.get("thmb") !=null){
			
			
			mFdImageLoader.displayImage(	map.get("thmb")
					.toString().trim(), mHoldlerView.hot_head_iv);
			
			if(map.get("doctor_name")!=null){
				mHoldlerView.doc_mame_tv.setText(map.get("doctor_name").toString().trim());
				// The grey colour is applied only when a name is present.
				mHoldlerView.doc_mame_tv.setTextColor(Color.parseColor("#868686"));
			}else{
				mHoldlerView.doc_mame_tv.setText("");
			}
		}else{
			mHoldlerView.hot_head_iv.setImageDrawable(null);
			mHoldlerView.doc_mame_tv.setText("");
		}
		// An empty string for a missing position clears text left over from a recycled row.
		if(map.get("position")!=null){
			mHoldlerView.doc_position_tv.setText(map.get("position").toString().trim());
		}else{
			
			mHoldlerView.doc_position_tv.setText("");
		}
		// 只在前五条显示热门标记
		if(position>4){
			mHoldlerView.hot_iv.setVisibility(View.GONE);
		}else{
			mHoldlerView.hot_iv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class HoldlerView { 
		ImageView hot_iv ,hot_head_iv;   // 热
		TextView doc_mame_tv,doc_position_tv,guanzhu_tv,time_tv,question_tv,is_auth_tv;  // 医生的 名，职位，问问题的人数，时间，问题内容，认证
		
		
	}
}

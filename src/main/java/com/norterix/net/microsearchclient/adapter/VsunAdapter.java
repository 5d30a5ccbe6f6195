/*
 * Turns a list of string-keyed maps into list rows, each built from the vsunquestion_item layout.
 * A row is inflated only when no recycled view is passed in. Its child views are looked up once
 * and kept in a holder stored as the view's tag. Each bind fills three texts from the map
 * (total_num, add_time, quesiton) and resets the head image, position text, name text and name
 * colour to fixed values.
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

public class VsunAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<HashMap<String, Object>> list;
	FDImageLoader mFdImageLoader;
	String data;
	String ishot;

	/**
	 * The list is kept by reference, so edits to it appear after notifyDataSetChanged. The shared
	 * image loader for this context is fetched and configured with bitmap display on, a pixel
	 * limit of 1000 and the sub-directory "msd" before any row is drawn.
	 */
	public VsunAdapter(Context mContext, ArrayList<HashMap<String, Object>> list, String ishot) {
		this.context = mContext;
		this.list = list;
		this.ishot = ishot;
		mFdImageLoader = FDImageLoader.getInstance(mContext);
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
		// The row position doubles as its id, so ids follow the list order and are not tied to the
		// map contents.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldlerView mHoldlerView = null;
		HashMap<String, Object> map = list.get(position);
		// A null convertView means nothing can be recycled. The layout is then inflated without a
		// parent, and its views are found once and cached in a holder set as the tag. A recycled
		// row reads that holder back and skips all findViewById calls.
		if (convertView == null) {
			mHoldlerView = new HoldlerView();
			convertView = LayoutInflater.from(context).inflate(R.layout.vsunquestion_item, null);
			mHoldlerView.hot_iv = (ImageView) convertView.findViewById(R.id.hot_iv);
			mHoldlerView.hot_head_iv = (ImageView) convertView.findViewById(R.id.hot_head_iv);
			mHoldlerView.doc_mame_tv = (TextView) convertView.findViewById(R.id.doc_mame_tv);
			mHoldlerView.doc_position_tv = (TextView) convertView.findViewById(R.id.doc_position_tv);
			mHoldlerView.guanzhu_tv = (TextView) convertView.findViewById(R.id.guanzhu_tv);
			mHoldlerView.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			mHoldlerView.question_tv = (TextView) convertView.findViewById(R.id.question_tv);
			convertView.setTag(mHoldlerView);
		} else {
			mHoldlerView = (HoldlerView) convertView.getTag();
		}
		// When a key is absent, each text field shows the key name itself as its text; for
		// example, a map without "total_num" shows the literal total_num. Present values are
		// trimmed first.
		if(map.get("total_num")!=null){
			mHoldlerView.guanzhu_tv.setText(map.get("total_num").toString().trim());
		}else{			mHoldlerView.guanzhu_tv.setText("total_num");
		}
		if(map.get("add_time")!=null){
			mHoldlerView.time_tv.setText(map.get("add_time").toString().trim());
		}else{			mHoldlerView.time_tv.setText("add_time");
		}
		if(map.get("quesiton")!=null){
			mHoldlerView.question_tv.setText(map.get("quesiton").toString().trim());
		}else{			mHoldlerView.question_tv.setText("quesiton");
		}
		// These views are set on every bind, not only on inflation, so a recycled row never keeps
		// head image, position or name styling from another row.
		mHoldlerView.hot_head_iv.setImageResource(R.drawable.empty_photo);
		mHoldlerView.doc_position_tv.setText("");
		mHoldlerView.doc_mame_tv.setText("微寻宝典");
		mHoldlerView.doc_mame_tv.setTextColor(Color.parseColor("#ff4c07"));
		return convertView;
	}

	/**
	 * Holds one row's child views so they are found once per inflated row and then read back
	 * through the view tag.
	 */
	public class HoldlerView {
		ImageView hot_iv,hot_head_iv;
		TextView doc_mame_tv,doc_position_tv,is_auth_tv,guanzhu_tv,time_tv,question_tv;
	}
}

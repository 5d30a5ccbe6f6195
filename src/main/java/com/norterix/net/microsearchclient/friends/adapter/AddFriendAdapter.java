/*
 * Binds a list of user records, each a map with optional "head_portrait_thumb", "sex", "phone" and
 * "user_name" entries, to rows of a list view. A row is inflated only when the list has no view to
 * recycle, and its child views are cached in a HoldView stored as the row's tag. Each bind colours
 * the row by position, asks the image loader for the avatar thumbnail and copies the trimmed text
 * fields into the row.
 */
package com.norterix.net.microsearchclient.friends.adapter;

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

public class AddFriendAdapter extends BaseAdapter {
	FDImageLoader mFdImageLoader;
	ArrayList<HashMap<String, Object>> datas;
	LayoutInflater layoutInflater;
	Context context;

	/**
	 * Keeps a reference to the caller's list rather than a copy. Changes to that list show up once
	 * notifyDataSetChanged is called. Each construction also sets the "msd" cache sub-directory
	 * and bitmap display on the loader returned by FDImageLoader.getInstance.
	 */
	public AddFriendAdapter(Context context,
			ArrayList<HashMap<String, Object>> datas) {
		this.context = context;
		this.datas = datas;
		layoutInflater = LayoutInflater.from(context);
		mFdImageLoader = FDImageLoader.getInstance(context);
		mFdImageLoader.setImageSubDirInSDCard("msd");// 设置此功能区缓存子目录
		mFdImageLoader.setBitmapShow(true);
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
		// The id is the position itself, so an id follows the slot and not the record when the
		// list changes.
		return position;
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		HashMap<String, Object> data = datas.get(postion);
		HoldView holdView;

		if (convertView == null) {
			holdView = new HoldView();
			convertView = layoutInflater.inflate(R.layout.activity_add_friend_item1,	null);
			holdView.aTvNum = (TextView) convertView.findViewById(R.id.num_tv);
			holdView.aTvSex = (TextView) convertView.findViewById(R.id.sex_tv);
			holdView.aTvName = (TextView) convertView.findViewById(R.id.name_tv);
			holdView.head = (ImageView) convertView.findViewById(R.id.head_iv);

			convertView.setTag(holdView);

			// Rows alternate by parity: positions 0, 2, 4 get #EDEFFA and 1, 3, 5 get #E5EAEE. The
			// recycled branch repeats this because a reused view may come from a row of the other
			// parity.
			if (postion % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#EDEFFA"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#E5EAEE"));
			}
		} else {
			if (postion % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#EDEFFA"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#E5EAEE"));
			}
			holdView = (HoldView) convertView.getTag();
		}
		if(data.get("head_portrait_thumb") != null)mFdImageLoader.displayImage(data.get("head_portrait_thumb").toString().trim(),holdView.head);
		if (data.get("head_portrait_thumb") != null
				&& data.get("head_portrait_thumb") != "") {
			mFdImageLoader.displayImage(data.get("head_portrait_thumb")
					.toString().trim(), holdView.head);
		}
		// Each text is set only when its key is present. If a key is absent, a recycled row keeps
		// whatever text it last showed.
		if(data.get("sex") != null)holdView.aTvSex.setText(data.get("sex").toString().trim());
		// The phone number is shown after a "账号：" label. For example, "13800000000 " becomes
		// "账号：13800000000".
		if(data.get("phone") != null)holdView.aTvNum.setText("账号："+data.get("phone").toString().trim());
		if(data.get("user_name") != null)holdView.aTvName.setText(data.get("user_name").toString().trim());

		return convertView;
	}

	class HoldView {
		TextView aTvNum;
		TextView aTvSex;
		TextView aTvName;
		ImageView head;
	}

}

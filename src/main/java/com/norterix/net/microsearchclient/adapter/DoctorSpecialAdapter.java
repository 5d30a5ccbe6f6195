/*
 * Shows question entries, each a string-keyed map, as list rows with an author picture, question
 * text, author name, time and a total_num count after a fixed label. getView reuses rows through a
 * HoldlerView stored as the view's tag. The image loader used by all rows is configured once in
 * the constructor. Every view in the row is set on each call, so recycled rows carry nothing over.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DoctorSpecialAdapter extends BaseAdapter {

	private final ArrayList<HashMap<String, Object>> list;
	private final Context context;
	FDImageLoader mFdImageLoader;

	public DoctorSpecialAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		super();

		this.context = context;
		this.list = list;
		// The loader comes from getInstance, and these settings are applied to that instance each
		// time an adapter is constructed.
		mFdImageLoader = FDImageLoader.getInstance(context);
		mFdImageLoader.setBitmapShow(true);
		mFdImageLoader.setImageUpperLimitPix(100);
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

		// Ids are simply positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> map = list.get(position);
		HoldlerView mHoldlerView;

		if (convertView == null) {
			mHoldlerView = new HoldlerView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.doctor_special_item, parent, false);
			mHoldlerView.headiv = (ImageView) convertView
					.findViewById(R.id.head_ivv);
			mHoldlerView.question_tv = (TextView) convertView
					.findViewById(R.id.question_tv);
			mHoldlerView.data_tv = (TextView) convertView
					.findViewById(R.id.data_tv);
			mHoldlerView.tv_attention = (TextView) convertView
					.findViewById(R.id.tv_attention);
			mHoldlerView.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(mHoldlerView);
		} else {
			mHoldlerView = (HoldlerView) convertView.getTag();
		}

		// The check uses contains, not equals, so any is_admin value with a 1 in it, such as "1"
		// or "10", gets the fixed admin picture.
		if (DataUtils.getString(map, "is_admin").toString().trim().contains("1")) {
			mHoldlerView.headiv.setImageResource(R.drawable.empty_photo);
			
		}else{
			// Unlike the text fields below, this key must map to a non-null value, since
			// toString() is called without a check. An empty or blank string gives the default
			// picture.
			if (map.get("author_head_portrait_thmb").toString().trim().length()!=0) {
				mFdImageLoader
				.displayImage(map.get("author_head_portrait_thmb").toString().trim(),
						mHoldlerView.headiv);
			}else{
				mHoldlerView.headiv.setImageResource(R.drawable.center_top_pic);
			}
		}

		if (map.get("question") != null) {
			mHoldlerView.question_tv.setText(map.get("question").toString()
					.trim());
		} else {
			mHoldlerView.question_tv.setText("");
		}
		if (map.get("author") != null) {
			mHoldlerView.name.setText(map.get("author").toString().trim());
		} else {
			mHoldlerView.name.setText("");
		}
		if (map.get("add_time") != null) {
			mHoldlerView.data_tv.setText(map.get("add_time").toString().trim());
		} else {
			mHoldlerView.data_tv.setText("");
		}
		if (map.get("total_num") != null) {
			// A null total_num leaves only the label, so the count slot shows empty rather than
			// being hidden.
			mHoldlerView.tv_attention.setText("关注："
					+ map.get("total_num").toString().trim());
		} else {
			mHoldlerView.tv_attention.setText("关注：" + "");
		}
		return convertView;
	}

	public class HoldlerView {
		ImageView headiv;
		TextView question_tv;
		TextView data_tv;
		TextView tv_attention;
		TextView name;
	}

}

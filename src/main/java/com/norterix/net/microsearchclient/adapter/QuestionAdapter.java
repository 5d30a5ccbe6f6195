/*
 * Shows question rows, each a map holding an avatar address, question text, reply count and time.
 * getView reuses a tagged holder of four views and sets each of them on every bind, using empty
 * text when the map has no value, so recycled rows never keep data from an earlier position.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<HashMap<String, Object>> list;

	public QuestionAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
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
		return position;
	}

	/**
	 * The data field is never read or written inside this adapter.
	 */
	String data;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> map = list.get(position);
		HoldlerView mHoldlerView = null;
		// A new row inflates activity_question_item and finds its avatar, question, time and reply
		// views once, then tags the row with the holder.
		if (convertView == null) {
			mHoldlerView = new HoldlerView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_question_item, null);

			mHoldlerView.headiv = (ImageView) convertView
					.findViewById(R.id.head_ivv);
			mHoldlerView.question_tv = (TextView) convertView
					.findViewById(R.id.question_tv);
			mHoldlerView.data_tv = (TextView) convertView
					.findViewById(R.id.data_tv);
			mHoldlerView.rep_tv = (TextView) convertView
					.findViewById(R.id.rep_tv);

			convertView.setTag(mHoldlerView);
		} else {
			mHoldlerView = (HoldlerView) convertView.getTag();
		}

		// A null head_thumb clears the avatar, so a recycled row does not show the previous
		// user's picture.
		if (map.get("head_thumb") != null) {
			ImageLoader.getInstance().displayImage(map.get("head_thumb").toString().trim(), mHoldlerView.headiv);

		} else {
			ImageLoader.getInstance().cancelDisplayTask(mHoldlerView.headiv);
			mHoldlerView.headiv.setImageDrawable(null);
		}

		// Missing values are replaced with empty text instead of being skipped, so text left from
		// a previously bound row is cleared.
		if (map.get("question") != null) {
			mHoldlerView.question_tv.setText(map.get("question").toString().trim());
		}else {
			mHoldlerView.question_tv.setText("");
		}

		if (map.get("reply_num") != null) {
			// The reply count is shown after a fixed label; a value of 3 appears as that label
			// followed by 3.
			mHoldlerView.rep_tv.setText("回复数：" + map.get("reply_num").toString().trim());
		}else {
			mHoldlerView.rep_tv.setText("");
		}

		if (map.get("question_time") != null) {
			mHoldlerView.data_tv.setText(map.get("question_time").toString().trim());
		}else {
			mHoldlerView.data_tv.setText("");
		}

		return convertView;
	}

	public class HoldlerView {
		TextView question_tv;
		TextView data_tv;
		TextView rep_tv;
		ImageView headiv;
	}

}

/*
 * Binds saved items, each a HashMap of string keys, into the activity_collect_item layout.
 * bindView reuses or inflates the row view, and initVIew looks up the price, title, count and
 * picture views. setData then reads now_price, title, save_num and ad_pic_s through
 * DataUtils.getString and shows them.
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

public class CollectAdapter extends BaseListAdapter<HashMap<String, Object>> {

	private TextView now_price;
	private TextView title;
	private TextView save_num;
	private ImageView ad_pic_s;

	public CollectAdapter(Context context,
			List<HashMap<String, Object>> mLstData) {
		super(context, mLstData);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_collect_item,
					parent, false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	}

	private void initVIew(View convertView) {
		now_price = ViewHolder.get(convertView, R.id.now_price);
		title = ViewHolder.get(convertView, R.id.title);
		save_num = ViewHolder.get(convertView, R.id.save_num);
		ad_pic_s = ViewHolder.get(convertView, R.id.ad_pic_s);
	}

	private void setData(int position) {
		// The price is shown after a yen sign, so a now_price of 25 appears as ￥25.
		now_price.setText("￥" + DataUtils.getString(list.get(position), "now_price"));
		title.setText(DataUtils.getString(list.get(position), "title"));
		// save_num is followed by a fixed suffix that counts the people who saved the item.
		save_num.setText(DataUtils.getString(list.get(position), "save_num") + "人收藏");
		String pic = DataUtils.getString(list.get(position), "ad_pic_s");
		// The picture is requested from the Universal Image Loader singleton only for a non-empty
		// URL.
		if (!"".equals(pic)) {
			ImageLoader.getInstance().displayImage(
					pic, ad_pic_s);

		}
	}
}

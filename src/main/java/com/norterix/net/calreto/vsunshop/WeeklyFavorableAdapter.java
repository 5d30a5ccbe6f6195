/*
 * Binds each product map to an item_favorable row with an image, a two-colour title, a hospital
 * name and two prices. bindView reuses convertView when one is given. initVIew then looks up the
 * row's child views into instance fields, and setData fills them from the map at that position.
 * Because those fields and map are overwritten on every call, initVIew must run before setData for
 * the same row.
 */
package com.norterix.net.calreto.vsunshop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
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


@SuppressLint("UseSparseArrays")
public class WeeklyFavorableAdapter extends
		BaseListAdapter<HashMap<String, Object>> {

	private final Context context;
	/**
	 * This holds the row currently being bound; it is replaced on every setData call.
	 */
	private HashMap<String, Object> map;
	/**
	 * These view fields are shared across rows and point at the children of whichever row was
	 * bound last.
	 */
	ImageView img_favorable;
	TextView tv_project;
	TextView hos_name;
	TextView price_now;
	TextView price;

	public WeeklyFavorableAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super(context, list);

		this.context = context;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list has no recycled view to offer.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_favorable, parent,
					false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	}

	private void setData(final int position) {
		map = list.get(position);
		// Every value is trimmed before use, so spaces around the fields are not shown.
		String head = DataUtils.getString(map, "product_pic1").toString()
				.trim();
		String product_name = DataUtils.getString(map, "product_name")
				.toString().trim();
		String hospital_name = DataUtils.getString(map, "hospital_name")
				.toString().trim();
		String product_summary = DataUtils.getString(map, "product_summary")
				.toString().trim();
		String favorable = DataUtils.getString(map, "favorable").toString()
				.trim();
		String original = DataUtils.getString(map, "original").toString()
				.trim();
		ImageLoader.getInstance().displayImage(head, img_favorable);
		// Html.fromHtml renders the product name and summary next to each other in two different
		// font colours.
		String name = "<font color='#1fccc2'>" + product_name
				+ "</font>"
				+ "<font color='#313131'>" + product_summary + "</font>";
		tv_project.setText(Html.fromHtml(name));
		hos_name.setText(hospital_name);
		price_now.setText("微寻价：￥" + favorable);
		price.setText("医院价：￥" + original);
		// setFlags replaces the paint's whole flag set with strike-through, so any other flags on
		// that paint are cleared.
		price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}

	private void initVIew(View convertView) {
		img_favorable = ViewHolder.get(convertView, R.id.img_favorable);
		tv_project = ViewHolder.get(convertView, R.id.tv_project);

		hos_name = ViewHolder.get(convertView, R.id.hos_name);
		price_now = ViewHolder.get(convertView, R.id.price_now);
		price = ViewHolder.get(convertView, R.id.price);
	}
}

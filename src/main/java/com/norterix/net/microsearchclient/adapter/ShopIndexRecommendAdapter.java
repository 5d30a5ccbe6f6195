/*
 * Binds home-page recommended product rows from a list of maps, using the same item layout as the
 * shop category list: picture, colored name and summary, hospital name, struck-through hospital
 * price and discounted price. Here every text view is cleared when its value is missing, so
 * recycled rows never show text from an earlier product. setData(List) replaces the list and
 * refreshes the view.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.view.RoundImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 首页
 */
public class ShopIndexRecommendAdapter extends BaseListAdapter<HashMap<String, Object>> {

	/**
	 * Views of the row currently being bound; initView reassigns them on every bind.
	 */
	private TextView tv_project, hos_name, price_now, price;

	private RoundImageView img_favorable;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public ShopIndexRecommendAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shop_catelist, parent, false); // 装载自定义视图
		}
		initView(convertView);
		setData(position);
		return convertView;
	}

	private void setData(int position) {

		// Uses toString rather than a cast, so values other than String are accepted.
		if (list.get(position).get("product_pic1") != null) {
			mImageLoader.displayImage(list.get(position).get("product_pic1").toString(), img_favorable);

		}
		// The HTML text is only set when both name and summary exist; otherwise the text is
		// cleared.
		if (list.get(position).get("product_name") != null && list.get(position).get("product_summary") != null) {
			// The name is teal and the summary dark gray, separated by two spaces.
			String nameSummary = "<font color='#1fccc2'>" + list.get(position).get("product_name").toString() + "</font>  <font color='#313131'>"
					+ list.get(position).get("product_summary").toString() + "</font>";
			tv_project.setText(Html.fromHtml(nameSummary));
		} else {
			tv_project.setText("");
		}
		if (list.get(position).get("hospital_name") != null) {
			hos_name.setText(list.get(position).get("hospital_name").toString());
		} else {
			hos_name.setText("");
		}

		if (list.get(position).get("original") != null) {
			// The strike-through marks the hospital price as the original price beside the
			// discounted one.
			price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			price.setText("医院价：￥" + list.get(position).get("original").toString());
		} else {
			price.setText("");
		}
		// For example, a favorable value of 99 is shown as "微寻价：￥99".
		if (list.get(position).get("favorable") != null) {
			price_now.setText("微寻价：￥" + list.get(position).get("favorable").toString());
		} else {
			price_now.setText("");
		}
	}

	private void initView(View convertView) {
		tv_project = (TextView) ViewHolder.get(convertView, R.id.tv_project);
		img_favorable = (RoundImageView) ViewHolder.get(convertView, R.id.img_favorable);
		hos_name = (TextView) ViewHolder.get(convertView, R.id.hos_name);
		price_now = (TextView) ViewHolder.get(convertView, R.id.price_now);
		price = (TextView) ViewHolder.get(convertView, R.id.price);
	}

	/**
	 * A null list is ignored; otherwise the reference is swapped and all rows are bound again.
	 */
	public void setData(List<HashMap<String, Object>> data) {
		if (data != null) {
			list = data;
			notifyDataSetChanged();
		}
	}

}

/*
 * Binds shop product rows from a list of maps. Each row shows a product picture, the product name
 * and summary as colored HTML, the hospital name, a struck-through hospital price and the
 * discounted price. bindView looks up the row's views into adapter fields, then setData(int) fills
 * only the parts whose map value is not null. setData(List) swaps in a new list and refreshes the
 * whole view.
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

public class ShopCategoryAdapter extends BaseListAdapter<HashMap<String, Object>> {

	private TextView tv_project, hos_name, price_now, price;
	private RoundImageView img_favorable;
	/**
	 * One shared loader instance is used for every row's picture.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	public ShopCategoryAdapter(Context context, List<HashMap<String, Object>> list) {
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
		// The image is loaded only when product_pic1 is present, and its value is cast to String.
		if (list.get(position).get("product_pic1") != null) {
			mImageLoader.displayImage((String) list.get(position).get("product_pic1"), img_favorable);

		}
		// Both name and summary are required. Html.fromHtml renders the name in teal and the
		// summary in black, separated by two spaces.
		if (list.get(position).get("product_name") != null && list.get(position).get("product_summary") != null) {
			String nameSummary = "<font color='#1fccc2'>" + list.get(position).get("product_name").toString() + "</font>  <font color='#000000'>"
					+ list.get(position).get("product_summary").toString() + "</font>";
			tv_project.setText(Html.fromHtml(nameSummary));
		}
		if (list.get(position).get("hospital_name") != null) {
			hos_name.setText((String) list.get(position).get("hospital_name"));
		}

		if (list.get(position).get("original") != null) {
			// The strike-through marks the hospital price as the original price shown beside the
			// discounted one.
			price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// The value is cast directly to String, so these keys are expected to hold strings.
			price.setText("医院价：￥" + (String) list.get(position).get("original"));
		}
		if (list.get(position).get("favorable") != null) {
			price_now.setText("微寻价：￥" + (String) list.get(position).get("favorable"));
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
	 * A null list is ignored and the current data stays; otherwise the list reference is replaced
	 * and the view refreshed.
	 */
	public void setData(List<HashMap<String, Object>> data) {
		if (data != null) {
			list = data;
			notifyDataSetChanged();
		}
	}
}

/*
 * Fills a project list row with a two-colour HTML title, the hospital name, a discounted price, a
 * struck-through original price and a product image. All of this comes from one row map per bind.
 * initVIew must run before setData because setData writes into the view fields that initVIew
 * resolves.
 */
package com.norterix.net.microsearchclient.adapter;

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

/**
 * @describe 找项目
 */
public class HospitalProductAdapter  extends BaseListAdapter<HashMap<String, Object>>{

	public HospitalProductAdapter(Context c,
			List<HashMap<String, Object>> arrayList) {
		super(c, arrayList);
	}
	
	private ImageView iv_ad_logo,iv_referrals;
	private TextView tv_content,tv_hos_name,tv_vsun_price,tv_hospital_price;
	/**
	 * Per-row scratch strings shared across binds, valid only during the current setData call.
	 */
	private String product_pic1,product_name,product_summary,hospital_name,favorable,original,contentIntroduce;
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.aty_hospital_product_list_item, parent,
					false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	}

	private void initVIew(View convertView) {
		iv_ad_logo = ViewHolder.get(convertView, R.id.iv_ad_logo);
		iv_referrals = ViewHolder.get(convertView, R.id.iv_referrals);
		tv_content = ViewHolder.get(convertView, R.id.tv_content);
		tv_hos_name = ViewHolder.get(convertView, R.id.tv_hos_name);
		tv_vsun_price = ViewHolder.get(convertView, R.id.tv_vsun_price);
		tv_hospital_price = ViewHolder.get(convertView, R.id.tv_hospital_price);
	}

	private void setData(int position) {
		product_pic1 = DataUtils.getString(list.get(position), "product_pic1")
				.toString().trim();
		product_name = DataUtils.getString(list.get(position), "product_name")
				.toString().trim();
		product_summary = DataUtils.getString(list.get(position),
				"product_summary").toString().trim();
		hospital_name = DataUtils.getString(list.get(position), "hospital_name")
				.toString().trim();
		favorable = DataUtils.getString(list.get(position), "favorable")
				.toString().trim();
		original = DataUtils.getString(list.get(position), "original").toString()
				.trim();
		// Example: name "X" and summary "Y" render as X in #1fccc2, two spaces, then Y in #313131
		// once Html.fromHtml parses the font tags.
		contentIntroduce = "<font color='#1fccc2'>" + product_name + "</font>"
				+ "  " + "<font color='#313131'>" + product_summary + "</font>";
		tv_content.setText(Html.fromHtml(contentIntroduce));
		tv_hos_name.setText(hospital_name);
		tv_vsun_price.setText("微寻价：¥" + favorable);
		tv_hospital_price.setText("原价：¥" + original);
		// Paint.setFlags sets the whole flag set. It runs on every bind, so recycled rows also get
		// the strike-through.
		tv_hospital_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 加上删除线
		// An empty picture path shows empty_photo, which also clears an image left on a recycled
		// row.
		if (!"".equals(product_pic1)) {
			ImageLoader.getInstance().displayImage(product_pic1, iv_ad_logo);
		} else {
			iv_ad_logo.setImageResource(R.drawable.empty_photo);
		}
	}

}

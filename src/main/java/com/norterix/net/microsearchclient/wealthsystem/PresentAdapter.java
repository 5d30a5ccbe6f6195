/*
 * Binds each Present to a gift-shop row. bindView inflates or reuses the row, initView looks up
 * its views through ViewHolder, and setData fills the picture, name, price, grade, exchange count
 * and remaining count. The exchange button opens GrifDetailsActivty with the row's present id and
 * type.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.norterix.net.microsearchclient.wealthsystem.bean.Present;

import java.util.List;

/**
 * 微币商城列表内容Adapter
 * 
 * @ClassName PresentAdapter
 *
 */
public class PresentAdapter extends BaseListAdapter<Present> {

	/**
	 * These view and value fields are shared by all rows and overwritten on every bind, so they
	 * hold only the row currently being bound.
	 */
	private TextView tv_name, tv_price, tv_grade, tv_exchange_count,
			tv_surplus_count, tv_exchange;
	private int grade;
	private ImageView iv_present;
	private String present_pic, present_name, price, present_id, add_time,
			introduction;
	private int exchange_count, surplus_count, total, is_deleted, present_type;
	private ImageUtils imageUtils;

	public PresentAdapter(Context context, List<Present> list) {
		super(context, list);
		// A single ImageUtils, created with the adapter, loads the picture for every row.
		imageUtils=new ImageUtils(context);
	}

	@Override
	public View bindView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.item_present, parent, false);
		}
		initView(convertView);
		setData(position);
		return convertView;
	}

	private void setData(final int position) {
		present_pic = list.get(position).getPresent_pic();
		imageUtils.displayImage(present_pic, iv_present);
		present_name = list.get(position).getPresent_name();
		grade = list.get(position).getGrade();
		price = list.get(position).getPrice();
		exchange_count = list.get(position).getExchange_count();
		surplus_count = list.get(position).getSurplus_count();
		// An empty name or price leaves the TextView unchanged, so a reused row keeps the earlier
		// row's text.
		if (!TextUtils.isEmpty(present_name)) {
			tv_name.setText(present_name);
		}
		if (!TextUtils.isEmpty(price)) {
			tv_price.setText("微寻币" + "  " + price);
		}
		// Example: grade 3, 12 exchanges and 5 left read as 等级  3, 兑换人数  12 and 剩余礼品数  5.
		tv_grade.setText("等级  " + grade);
		tv_exchange_count.setText("兑换人数  " + exchange_count);
		tv_surplus_count.setText("剩余礼品数  " + surplus_count);
		tv_exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id and type are read from the list at click time through the captured position,
				// not from the shared fields, which later binds overwrite.
				present_id = list.get(position).getPresent_id();
				present_type = list.get(position).getPresent_type();
				Intent intent=new Intent(mContext,GrifDetailsActivty.class);
				intent.putExtra("present_id", present_id);
				intent.putExtra("present_type", present_type);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Must run before setData, which writes into the views found here.
	 */
	private void initView(View convertView) {
		iv_present = ViewHolder.get(convertView, R.id.iv_present);
		tv_name = ViewHolder.get(convertView, R.id.tv_name);
		tv_price = ViewHolder.get(convertView, R.id.tv_price);
		tv_grade = ViewHolder.get(convertView, R.id.tv_grade);
		tv_exchange_count = ViewHolder.get(convertView, R.id.tv_exchange_count);
		tv_surplus_count = ViewHolder.get(convertView, R.id.tv_surplus_count);
		tv_exchange = ViewHolder.get(convertView, R.id.tv_exchange);
	}
}

/*
 * List adapter over product maps. Each row shows the image from product_pic1, the name and summary
 * in two colours on one line, the hospital name, the favorable price and the original price struck
 * through. bindView reuses or inflates the row, looks up its child views into shared fields, and
 * then fills them from the map at the position.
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
public class IntegralPointAdapter extends BaseListAdapter<HashMap<String, Object>> {

	 
	/**
	 * These view references are shared by all rows and reassigned on every bindView, so initVIew
	 * has to run for the current convertView before setData writes to them.
	 */
	ImageView img_favorable;
	TextView tv_project,hos_name,price_now,price;
	private HashMap<String, Object> map;
	private final Context context;

	public IntegralPointAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context,list);
		this.context=context;
	}
 
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when no view is recycled; a recycled view is filled again
		// with the new row's values.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_integral_point, parent, false);
			
		}
		initVIew(convertView);
		
		setData(position);
		
		return  convertView;
	}

	private void setData(int position) {
		
		// map is also a shared field, overwritten with the current row each time a row is bound.
		map = list.get(position);
		
		String head = DataUtils.getString(map, "product_pic1").toString().trim();
		String product_name = DataUtils.getString(map, "product_name").toString().trim();
		String hospital_name = DataUtils.getString(map, "hospital_name").toString().trim();
		String product_summary = DataUtils.getString(map, "product_summary").toString().trim();
		String favorable = DataUtils.getString(map, "favorable").toString().trim();
		String original = DataUtils.getString(map, "original").toString().trim();
		ImageLoader.getInstance().displayImage(head, img_favorable);
		
		// Example: name "A" and summary "B" give <font color='#1fccc2'>A</font><font
		// color='#313131'>B</font>, so Html.fromHtml shows both on one line in two colours.
		String name="<font color='#1fccc2'>"+product_name+"</font>"+"<font color='#313131'>" + product_summary + "</font>";
		tv_project.setText(Html.fromHtml(name));
		hos_name.setText(hospital_name);
		price_now.setText("微寻价：￥"+favorable);
		price.setText("医院价：￥"+original);
		// The strike-through flag is set on every bind, so each recycled row shows the original
		// price struck through.
		price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		
	}
	
	/**
	 * Resolves each child view through ViewHolder.get by id and stores it in the adapter's fields
	 * for setData to use.
	 */
	private void initVIew(View convertView) {

		img_favorable=(ImageView)ViewHolder.get(convertView, R.id.img_favorable);
		tv_project=(TextView)ViewHolder.get(convertView, R.id.tv_project);
		hos_name=(TextView)ViewHolder.get(convertView, R.id.hos_name);
		price_now=(TextView)ViewHolder.get(convertView, R.id.price_now);
		price=(TextView)ViewHolder.get(convertView, R.id.price);

	}
	 
}

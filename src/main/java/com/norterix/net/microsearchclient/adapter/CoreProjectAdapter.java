/*
 * Lists core projects, each row showing the item name, the hospital name and logo, an advert
 * picture, and the original price struck through beside the current price. Row values come from
 * maps read through DataUtils.getString. Row views are reused through a ViewHolder stored in the
 * row's tag. Pictures load through one BitmapUtils that the constructor gets from BitmapHelp with
 * the application context and that every row shares.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BitmapHelp;

import java.util.List;
import java.util.Map;

public class CoreProjectAdapter extends BaseAdapter {
	private final List<Map<String, Object>> data;
	private final Context context;
	private final BitmapUtils bitmapUtils;

	public CoreProjectAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	
		bitmapUtils = BitmapHelp.getBitmapUtils(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder; 
	        // A null convertView means there is no row to recycle, so the layout is inflated and
	        // its children are looked up once and saved in the tag; later binds fetch them from
	        // the tag instead.
	        if (convertView == null) {  
	            holder = new ViewHolder();  
	            convertView = LayoutInflater.from(context).inflate(R.layout.activity_core_subitem, null); 
	            holder.core_project_text = (TextView) convertView.findViewById(R.id.core_project_text);
	    		holder.core_top_img = (ImageView) convertView.findViewById(R.id.core_top_img);
	    		holder.hos_iv = (ImageView) convertView.findViewById(R.id.hos_iv);
	    		holder.hos_name = (TextView) convertView.findViewById(R.id.hos_name);
	    		holder.iv = (ImageView) convertView.findViewById(R.id.iv);
	    		holder.price = (TextView) convertView.findViewById(R.id.price);
	    		holder.price_now = (TextView) convertView.findViewById(R.id.price_now);
	            convertView.setTag(holder);  
	        } else {  
	            holder = (ViewHolder) convertView.getTag();  
	        }
		String hospital_logo = DataUtils.getString(data.get(position),
				"hospital_logo");
		DataUtils.getString(data.get(position), "ci_id");
		String hospital_name = DataUtils.getString(data.get(position),
				"hospital_name");
		// The currency sign is put in front of whatever DataUtils returns, so an ori_price of
		// "120" shows as "￥120"; now_price is built the same way.
		String ori_price = "￥"+DataUtils.getString(data.get(position), "ori_price");
		String ad_pic = DataUtils.getString(data.get(position), "ad_pic");
		DataUtils.getString(data.get(position),
				"hospital_id");
		String now_price = "￥"+DataUtils.getString(data.get(position), "now_price");
		String items_name = DataUtils.getString(data.get(position), "items_name");
		DataUtils.getString(data.get(position), "items_title");
		
		holder.hos_name.setText(hospital_name);
		// The strike-through marks the original price as the old one next to price_now.
		holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.price.setText(ori_price);
		holder.price_now.setText(now_price);
		holder.core_project_text.setText(items_name);
		
		// Both pictures are requested on every bind, so a recycled row is given this row's advert
		// and logo instead of those of the row it last showed.
		bitmapUtils.display(holder.core_top_img, ad_pic);
		bitmapUtils.display(holder.hos_iv, hospital_logo);
		
		return convertView;
	}
	
	// viewHolder  
    private class ViewHolder{  
        TextView core_project_text;
		ImageView core_top_img;
		ImageView hos_iv;
		TextView hos_name;
		ImageView iv;
		TextView price;
		TextView price_now;
    }  
}

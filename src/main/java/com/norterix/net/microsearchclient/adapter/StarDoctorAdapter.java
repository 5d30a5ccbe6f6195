/*
 * Shows featured doctors from an ArrayList of maps. Each item has a square head image sized from a
 * width the caller gives, plus the doctor's name and a message line. Rows reuse their child views
 * through a HoldView stored as the view's tag. Head images load through a shared FDImageLoader
 * that the constructor configures once.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StarDoctorAdapter extends BaseAdapter{

	Context context;
	ArrayList<HashMap<String, Object>> data;
	LayoutInflater layoutInflater;
	Intent intent;
	FDImageLoader fdImageLoader;
	String doc_id,doc_name,doc_head_thumbnail,answer,date,ask,doc_type;
	/**
	 * Available width passed in by the caller and used to size each head image.
	 */
	int w;
	public StarDoctorAdapter(Context context, ArrayList<HashMap<String, Object>> data,int _w) {
		super();
		this.context = context;
		this.data = data;
		this.w = _w;
		layoutInflater = LayoutInflater.from(context);
		fdImageLoader = FDImageLoader.getInstance(context);

		// The image cache goes into a "CalreTo" subfolder, and images are limited to 300
		// pixels.
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setImageUpperLimitPix(300);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HoldView holdView = null;
		// When a view is first used it is inflated and its child views are cached in a HoldView
		// tag; recycled views skip these lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.first_star_doctor_item, null);
			holdView = new HoldView();
			
			holdView.aTvstargood = (TextView) convertView.findViewById(R.id.first_star_doc_good_tv);
			holdView.aTvstaritem = (TextView) convertView.findViewById(R.id.first_star_doc_good_item_tv);
			holdView.aIvHead = (ImageView) convertView.findViewById(R.id.first_star_doc_iv);
			
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		// The head image's layout params must be RelativeLayout params. Each side is (w - 240) /
		// 3, so w = 1080 gives 280. FIT_XY then stretches the picture to fill that square.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)holdView.aIvHead.getLayoutParams();
				rl.width = (w-240)/3;
				rl.height = (w-240)/3;
				holdView.aIvHead.setLayoutParams(rl);
				holdView.aIvHead.setScaleType(ImageView.ScaleType.FIT_XY);
		{
			// The image is only requested when the trimmed thumbnail URL is non-empty.
			String doc_head_thumbnail = DataUtils.getString(data.get(position), "doc_head_thumbnail").toString().trim();
			if (!"".equals(doc_head_thumbnail)&& doc_head_thumbnail != null) {
				

				fdImageLoader.displayImage(data.get(position)
						.get("doc_head_thumbnail").toString().trim(),
						holdView.aIvHead);
			}
			// Name and message are cleared when missing, so recycled views don't keep an earlier
			// doctor's text.
			if(data.get(position).get("doc_name") != null){
			holdView.aTvstargood.setText(
					data.get(position).get("doc_name").toString().trim());
			}else{
				holdView.aTvstargood.setText("");
			}
			if(data.get(position).get("adt_msg") != null){
				holdView.aTvstaritem.setText(
						data.get(position).get("adt_msg").toString().trim());
			}else{
				holdView.aTvstaritem.setText("");
			}
			
			
		}

		return convertView;
	}
	
	/**
	 * Caches the head image and the two text views of one inflated row.
	 */
	class HoldView {


		ImageView aIvHead;
		TextView aTvstargood,aTvstaritem;
	
	}

	

}

/*
 * Fills list rows with doctor entries, each a map, showing a square head image, the doctor name
 * and a message text. The constructor sets up the shared image loader once. getView reuses rows
 * through a holder kept on the row's tag and sizes the image from the width passed in.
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
import com.norterix.net.microsearchclient.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StarDoctorBottomAdapter extends BaseAdapter{
	Context context;
	ArrayList<HashMap<String,Object>> data;
	LayoutInflater layoutInflater;
	//获取从api获取的医生头像img
	String doc_head_thumbnail;
	//获取从api获取的doctoename
	String doc_name;
	//获取从api获取的ask精华内容
	String ask;
	String answer;
	String doc_type;
	//获取从api获取的date
	String date;
	String doc_id;
	Intent intent;
	//图片缓存功能
		FDImageLoader fdImageLoader;
		//图片自适应 wh
		int w;
	/**
	 * w is a width in pixels supplied by the caller; getView derives every row's image side from
	 * it.
	 */
	public StarDoctorBottomAdapter(Context conx,ArrayList<HashMap<String,Object>> data,int w) {
		this.data = data;
		this.context = conx;
		this.w = w;
		layoutInflater= LayoutInflater.from(context);
		//初始化本地图像缓存
		fdImageLoader = FDImageLoader.getInstance(context);
		//设置在sd卡上的缓存目录
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		//设置图片像素上限
		fdImageLoader.setImageUpperLimitPix(300);
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String,Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.first_star_doctor_item, null);
			holdView = new HoldView();
			holdView.aTvstargood = (TextView) convertView.findViewById(R.id.first_star_doc_good_tv);
			holdView.aTvstaritem = (TextView) convertView.findViewById(R.id.first_star_doc_good_item_tv);
			holdView.aIvHead = (ImageView) convertView.findViewById(R.id.first_star_doc_iv);
			// The holder is kept on the row's tag so a recycled row skips the findViewById
			// lookups.
			convertView.setTag(holdView);
		}else{
			holdView = (HoldView) convertView.getTag();
		}
		//根据显示屏幕来计算listview_item自适应
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holdView.aIvHead.getLayoutParams();
		// The side length is (w - 150) / 3 with integer division; for example, w = 1080 gives 930
		// / 3 = 310 pixels. The same value is used for the height so the image stays square.
		rl.width = (w - 150)/3;
		rl.height = (w-150)/3;
		holdView.aIvHead.setLayoutParams(rl);
		holdView.aIvHead.setScaleType(ImageView.ScaleType.FIT_XY);
		//加载医生头像
		if(data.get(position).get("doc_head_thumbnail")!=null){
			fdImageLoader.displayImage(data.get(position).get("doc_head_thumbnail").toString().trim(), holdView.aIvHead);
		}
		//设置doc_name
		if(data.get(position).get("doc_name")!=null){
			holdView.aTvstargood.setText(data.get(position).get("doc_name").toString().trim());
		}else{
			// Setting an empty string stops a recycled row from keeping the previous doctor's
			// name.
			holdView.aTvstargood.setText("");
		}
		//设置ask的精华内容
		if(data.get(position).get("adt_msg")!=null){
			// The message text comes from the key adt_msg.
			holdView.aTvstaritem.setText(data.get(position).get("adt_msg").toString().trim());
		}else{
			holdView.aTvstaritem.setText("");
		}
		return convertView;
	}
	class HoldView{
		TextView aTvstargood,aTvstaritem;
		ImageView aIvHead;
	}
}

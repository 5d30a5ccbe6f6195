/*
 * Shows one full-width image per row for a picture-and-text detail screen. Each image loads
 * through xUtils BitmapUtils with an RGB_565 config. Tapping an image gathers every row's "pic"
 * URL and opens ImagePagerActivity at that row's index. Rows reuse a single-field holder stored as
 * the view tag.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.friends.img.ImagePagerActivity;
import com.norterix.net.microsearchclient.util.BitmapHelp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 类名：ImgTextDetailAdapter.java 功能：适配器，配置图片项的逻辑类
 */

public class ImgTextDetailAdapter extends BaseAdapter {

	Context cnt;
	LayoutInflater inflater;
	ArrayList<HashMap<String,Object>> data;
	BitmapUtils bitmapUtils;
	BitmapDisplayConfig bitmapDisplayConfig;
	
	private final FDImageLoader mFdImageLoader;
	

	/**
	 * w and h are accepted but not read inside the constructor.
	 */
	public ImgTextDetailAdapter(ArrayList<HashMap<String,Object>> list,Context context,int w,int h) {
		cnt = context;
		data = list;
		inflater = LayoutInflater.from(context);
		// BitmapUtils is obtained with the application context, so it does not hold on to the
		// calling activity.
		bitmapUtils = BitmapHelp.getBitmapUtils(cnt.getApplicationContext());  //初始化图片加载
		bitmapDisplayConfig = new BitmapDisplayConfig();
		// RGB_565 stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888, so decoded bitmaps
		// use about half the memory and have no alpha channel.
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);  
		
		
		mFdImageLoader = FDImageLoader.getInstance(cnt);
		mFdImageLoader.setBitmapShow(true);
		mFdImageLoader.setImageSubDirInSDCard("msd");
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHoder holder;
		
		if(convertView == null){
			convertView = inflater.inflate(R.layout.activity_imgtextdetail_item, null);
			holder = new ViewHoder();
			holder.iv = (ImageView) convertView.findViewById(R.id.img_iv);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHoder) convertView.getTag();
		}
		
		// The URL is passed as returned, untrimmed, while the click handler trims each URL it
		// collects.
		String pic = DataUtils.getString(data.get(position), "pic");
		
		bitmapUtils.display(holder.iv, pic, bitmapDisplayConfig);  // 通过xUtils加载图片
		
		holder.iv.setScaleType(ImageView.ScaleType.FIT_XY); 		// 图片填满
		
		// A new listener is set on every bind, so a recycled view always opens the pager at its
		// current position.
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int size = data.size();
				String[] array = new String[size];
				for (int i = 0; i < data.size(); i++) {
					array[i] = DataUtils.getString(data.get(i), "pic")
							.toString().trim();
				}
				imageBrower(position, array);
			}
		});
		
		
		return convertView;
	}
	
	private void imageBrower(int position, String[] urls) {
			Intent intent = new Intent(cnt, ImagePagerActivity.class);
			intent.putExtra("image_urls", urls);
			intent.putExtra("image_index", position);
			cnt.startActivity(intent);
	}
	
	static class ViewHoder{
		ImageView iv;
		
	}
}

/*
 * Shows followed hospital items, each with hospital name, title, introduction and a small picture
 * loaded by xUtils BitmapUtils. It extends BaseAdapter directly rather than the shared list base.
 * It uses its own nested holder class, which is stored as the row's tag on first inflation and
 * read back when the row is reused.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BitmapHelp;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * @TODO:关注adapter 
 */
public class AttentionAdapter extends BaseAdapter{

	ArrayList<HashMap<String, Object>> list;
	LayoutInflater inflater;
	Context ctn;
	BitmapUtils bitmapUtils;
	BitmapDisplayConfig bitmapDisplayConfig;
	

	public AttentionAdapter(ArrayList<HashMap<String, Object>> data, Context ctn){
		this.ctn = ctn;
		list = data;
		inflater = LayoutInflater.from(ctn);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctn.getApplicationContext());
		// Pictures are decoded as RGB_565, which uses two bytes per pixel with no alpha instead of
		// the four of ARGB_8888.
		bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}
	
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The row id is just the index, so ids do not stay tied to an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only once per inflated row. Reused rows get the holder back from
		// their tag, so every convertView passed in must have been made by this method.
		if(convertView == null){
			convertView= inflater.inflate(R.layout.activity_attention_item, null);
			holder = new ViewHolder();
			holder.hos_name=(TextView) convertView.findViewById(R.id.hos_name);
			holder.title = (TextView) convertView.findViewById(R.id.ad_name);
			holder.introduce = (TextView) convertView.findViewById(R.id.ad_content);
			holder.small_pic = (ImageView) convertView.findViewById(R.id.ad_iv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.hos_name.setText(DataUtils.getString(list.get(position), "hospital_name"));
		holder.title.setText(DataUtils.getString(list.get(position),"title"));
		holder.introduce.setText(DataUtils.getString(list.get(position),  "introduce"));
		String pic = DataUtils.getString(list.get(position), "small_pic");
		bitmapUtils.display(holder.small_pic, pic,bitmapDisplayConfig );
		return convertView;
	}
	
	/**
	 * View references for one row, attached to it as its tag.
	 */
	static public class ViewHolder{
		TextView title;
		TextView introduce;
		ImageView small_pic;
		TextView hos_name;
	}

}

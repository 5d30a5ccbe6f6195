/*
 * Lists new question messages from clinics. Each row shows the clinic name and logo, a formatted
 * time, a content preview based on message type, and a red marker. bindView inflates or reuses the
 * row, initVIew looks up its views into fields, and setData fills them from the map at that
 * position.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

/** 
 * @TODO:新消息提醒
 */
public class BaseNewMessageAdapter extends BaseListAdapter<HashMap<String, Object>>{

	private ImageView head_iv;
	private TextView nick_name;
	private TextView time_tv;
	private TextView content;
	private TextView tv_red;
	
	/**
	 * Kept so setData can resolve color resources for the content text.
	 */
	Context context;
	
	public BaseNewMessageAdapter(Context context,
	                             List<HashMap<String, Object>> list) {
		
		super(context, list);
		this.context = context;
	}
	
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.who_find_me_item,parent,false);
		}
		initVIew(convertView);
		setData(position);
		return convertView;
	}
	
	private void initVIew(View convertView) {
		nick_name = ViewHolder.get(convertView, R.id.nick_name);
		time_tv = ViewHolder.get(convertView, R.id.time_tv);
		content = ViewHolder.get(convertView, R.id.content);
		tv_red = ViewHolder.get(convertView, R.id.tv_red);
		head_iv = ViewHolder.get(convertView, R.id.head_iv);
	}
	
	private void setData(int position) {
		nick_name.setText(DataUtils.getString(list.get(position), "clinic_name"));
		// seconds to milliseconds
		String time = DataUtils.getString(list.get(position), "question_time") + "000";
		// Milliseconds are made by adding three zeros to the text rather than by multiplying, so
		// "123" becomes 123000. Long.parseLong throws NumberFormatException on empty or
		// non-numeric text.
		long add_time = Long.parseLong(time);
		String chatTime = TimeUtil.getQuestionShowTime(add_time);
		time_tv.setText(chatTime);
		
		String contentString = DataUtils.getString(list.get(position), "question_content");
		String msg_type = DataUtils.getString(list.get(position), "message_type");
		// Type 1 shows the question text. Types 2 and 3 show fixed image and voice placeholders in
		// a second color. Any other type sets nothing on content here.
		if ("1".equals(msg_type)) {
			content.setText(contentString);
			content.setTextColor(context.getResources().getColor(R.color.input_text_color));
		}else if("2".equals(msg_type)){
			content.setText("[图片]");
			content.setTextColor(context.getResources().getColor(R.color.text_new_green));
		}else if("3".equals(msg_type)){
			content.setText("[语音]");
			content.setTextColor(context.getResources().getColor(R.color.text_new_green));
		}
		String pic = DataUtils.getString(list.get(position), "clinic_logo");
		// An empty logo URL uses the default head picture, and no image load is started.
		if(!"".equals(pic)){
			ImageLoader.getInstance().displayImage(pic, head_iv);
		}else {
			head_iv.setImageResource(R.drawable.center_top_pic);
		}
		// The red marker is made visible for every row.
		tv_red.setVisibility(View.VISIBLE);
		
	}

}

/*
 * Binds each consultation record map to a who_find_me_item row. It shows the clinic name, a
 * formatted question time, a preview based on message_type, the clinic logo and an unread marker.
 * bindView reuses or inflates the row, initVIew points the shared view fields at that row's
 * children, and setData fills them from list at the given position.
 */
package com.norterix.net.microsearchclient.clinic;

import android.annotation.SuppressLint;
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

@SuppressLint("UseSparseArrays")
public class ConsultRecordAdapter extends BaseListAdapter<HashMap<String,Object>> {

	/**
	 * These fields are reassigned on every bindView call and point at the row currently being
	 * bound. They are only valid between initVIew and setData.
	 */
	private TextView nick_name,content,time_tv,tv_red;
	private ImageView head_iv;
	
	public ConsultRecordAdapter(Context context,List<HashMap<String,Object>> list) {
		super(context,list);
	}
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.who_find_me_item, parent, false);
		}
		
		// Must run before setData, because setData writes through the fields this sets.
		initVIew(convertView);
		
		setData(position);
		
		return convertView;
	}

	private void initVIew(View convertView) {
		
		nick_name=ViewHolder.get(convertView,R.id.nick_name);
		time_tv=ViewHolder.get(convertView,R.id.time_tv);
		content=ViewHolder.get(convertView, R.id.content);
		tv_red=ViewHolder.get(convertView, R.id.tv_red);
		head_iv=ViewHolder.get(convertView, R.id.head_iv);
		
	}

	private void setData(int position) {
		nick_name.setText(DataUtils.getString(list.get(position), "clinic_name"));
		// Appends three zeros to turn a seconds value into milliseconds as text, so "12" becomes
		// "12000" before Long.parseLong.
		String time=DataUtils.getString(list.get(position), "question_time")+"000";
		long add_time=Long.parseLong(time);
		String chatTime=TimeUtil.getQuestionShowTime(add_time);
		time_tv.setText(chatTime);
		String contentString  = DataUtils.getString(list.get(position), "message_new");
		String msg_type;
		// Falls back to type "1", plain text, when getString returns null.
		if(DataUtils.getString(list.get(position), "message_type") != null){
			msg_type = DataUtils.getString(list.get(position), "message_type");
		}else{
			msg_type = "1";
		}
		// Types 2, 3 and 4 show bracketed placeholders for picture, voice and video. Other types
		// set no text.
		if("1".equals(msg_type)){
			content.setText(contentString);
		}else if("2".equals(msg_type)){
			content.setText("[图片]");
		}else if("3".equals(msg_type)){
			content.setText("[语音]");
		}else if("4".equals(msg_type)){ 
			content.setText("[视频]");
		}
		String pic=DataUtils.getString(list.get(position), "clinic_logo");
		// The "group_head" marker uses the group-chat drawable. Any other non-empty value is
		// loaded as an image by ImageLoader, and an empty one falls back to center_top_pic.
		if ("group_head".equals(pic)) {
			head_iv.setImageResource(R.drawable.vsun_group_chat);
		} else if (!"".equals(pic)) {
			ImageLoader.getInstance().displayImage(pic, head_iv);
		} else {
			head_iv.setImageResource(R.drawable.center_top_pic);
		}
		
		String isRed = DataUtils.getString(list.get(position), "is_read").toString().trim();
		// is_read "0" shows the red dot. Any other value hides it.
		if ("0".equals(isRed)) {
			tv_red.setVisibility(View.VISIBLE);
		}else{
			tv_red.setVisibility(View.GONE);
		}
		
		
	}

}

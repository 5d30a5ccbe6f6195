/*
 * Binds followed doctors to rows showing name, professional title, skilled illnesses, follower
 * count and head picture. bindView reads the row's map into string fields with getinfo, looks up
 * the row views into view fields with initView, then setData copies one into the other. Both sets
 * of fields hold only the row being bound, and setData needs both earlier steps to have run.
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

import java.util.HashMap;
import java.util.List;

public class AttentionDoctorAdapter extends BaseListAdapter<HashMap<String, Object>>{

	// 医生姓名
	private TextView tv_doctor_name;
    // 医生头像
	private ImageView iv_head;
	// 医生擅长
	private TextView tv_doctor_good;
	// 关注人数
	private TextView tv_attention_num;
	// 医生职位
	private TextView tv_doc_position;

	/**
	 * Trimmed values of the row being bound, set by getinfo.
	 */
	private String doc_name;
	private String doc_head_thumbnail;
	private String attention_person_count;
	private String professional_title;
	private String skilled_illness;

	
	
	
	public AttentionDoctorAdapter(Context context,
	                              List<HashMap<String, Object>> list) {
		super(context, list);
	}
	
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.attention_doctor_item,parent,false);
		}
		HashMap<String, Object> map = list.get(position);
		getinfo(map);
		initView(convertView);
		setData();
		return convertView;
	}


   private void initView(View convertView) {
	   tv_doctor_name = ViewHolder.get(convertView, R.id.tv_doctor_name);
	   tv_doc_position = ViewHolder.get(convertView, R.id.tv_doc_position);
	   tv_doctor_good = ViewHolder.get(convertView, R.id.tv_doctor_good);
	   tv_attention_num = ViewHolder.get(convertView, R.id.tv_attention_num);
	   iv_head = ViewHolder.get(convertView, R.id.iv_head);
   }
   
   private void getinfo(HashMap<String, Object> map) {
	   doc_name = DataUtils.getString(map, "doc_name").toString().trim();
	   doc_head_thumbnail = DataUtils.getString(map, "doc_head_thumbnail").toString().trim();
	   professional_title = DataUtils.getString(map, "professional_title").toString().trim();
	   attention_person_count = DataUtils.getString(map, "attention_person_count").toString().trim();
	   skilled_illness = DataUtils.getString(map, "skilled_illness").toString().trim();
   }
   
   private void setData() {
	   // The count gets a fixed suffix, so "12" is shown as "12人关注".
	   tv_attention_num.setText(attention_person_count +"人关注");
	   tv_doctor_name.setText(doc_name);
	   tv_doctor_good.setText(skilled_illness);
	   tv_doc_position.setText(professional_title);
	   // The empty check runs first and "".equals is null-safe, so both empty and null fall back
	   // to the default picture.
	   if(!"".equals(doc_head_thumbnail) && doc_head_thumbnail != null){
			ImageLoader.getInstance().displayImage(doc_head_thumbnail, iv_head);
	   }else {
			iv_head.setImageResource(R.drawable.center_top_pic);
	   }
	   
   }

}

/*
 * Lists the user's doctor appointments. Each row shows the doctor's position, name, hospital and
 * picture, the appointment time and item, and a colored result status. bindView takes the row's
 * map, then initView looks up the row views into fields, getInfor copies the map values into
 * string fields, and setText writes those strings into the views. The three steps share this
 * per-row field state and must run in that order. The row's consult button opens a chat with that
 * doctor, and the listener reads the list again at click time using the stored index.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;

import java.util.HashMap;
import java.util.List;

/** 
 * @TODO:预约的医生 
 */
public class AppointmentDoctorAdapter extends BaseListAdapter<HashMap<String, Object>>{

	/**
	 * Per-row values set by getInfor and read by setText. The position field holds the map's
	 * "position" value, not the list index.
	 */
	private String position;
	private String doc_name;
	private String doc_head_thumbnail;
	private String hospital;
	private String good;
	private String appointment_time;
	private String items_name;
	private String is_accept;
	
	/**
	 * Views of the row being bound. initView reassigns them on each bind.
	 */
	private ImageView personal_top_img;
	private TextView personal_name;
	private TextView personal_post;
	private TextView personal_hospitoname;
	private TextView yy_timetv;
	private TextView yy_sub;
	private TextView yy_o;
	private TextView personal_btn_jieda;




	public AppointmentDoctorAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_center_listview, parent, false);
		}
		HashMap<String, Object> map = list.get(position);
		
		initView(convertView);
		getInfor(map);
		setText(position);
				
		return convertView;
	}
	
	public void initView(View item) {
		personal_top_img = ViewHolder.get(item, R.id.personal_top_img);
		personal_name = ViewHolder.get(item, R.id.personal_name);
		personal_post = ViewHolder.get(item, R.id.personal_post);
		personal_hospitoname = ViewHolder.get(item, R.id.personal_hospitoname);
		yy_timetv = ViewHolder.get(item, R.id.yy_timetv);
		yy_sub = ViewHolder.get(item, R.id.yy_sub);
		yy_o = ViewHolder.get(item, R.id.yy_o);
		personal_btn_jieda = ViewHolder.get(item, R.id.personal_btn_jieda);
	}
	
	public void getInfor(HashMap<String, Object> map) {
		position = DataUtils.getString(map, "position").toString().trim();
		doc_name = DataUtils.getString(map, "doc_name").toString().trim();
		doc_head_thumbnail = DataUtils.getString(map, "doc_head_thumbnail").toString().trim();
		hospital = DataUtils.getString(map, "hospital").toString().trim();
		good = DataUtils.getString(map, "good").toString().trim();
		appointment_time = DataUtils.getString(map, "appointment_time").toString().trim();
		items_name = DataUtils.getString(map, "items_name").toString().trim();
		is_accept = DataUtils.getString(map, "is_accept").toString().trim();
	}
	
	public void setText(int pos) {
		personal_post.setText(position);
		personal_name.setText(doc_name);
		personal_hospitoname.setText(hospital);
		yy_sub.setText(good);

		if(!"".equals(doc_head_thumbnail)){
			ImageLoader.getInstance().displayImage(doc_head_thumbnail, personal_top_img);
		}else {
			personal_top_img.setImageResource(R.drawable.center_top_pic);
		}
		// A new listener is attached on every bind and replaces the one from the view's earlier
		// row. A reused row therefore opens the chat for its current index.
		personal_btn_jieda.setOnClickListener(new ImageOnclick(mContext,pos));
		yy_timetv.setText("预约时间：" + appointment_time);
		yy_sub.setText("预约项目：" + items_name);
		// Maps is_accept codes 0 to 3 to result labels. Code 2 gets its own text color and the
		// other three share one. Any other code sets nothing on yy_o here.
		if("0".equals(is_accept)){
			yy_o.setText("预约结果：" + "待处理");
			yy_o.setTextColor(Color.parseColor("#FF53c292"));
		}else if("1".equals(is_accept)){
			yy_o.setText("预约结果：" + "已接受");
			yy_o.setTextColor(Color.parseColor("#FF53c292"));
		}else if("2".equals(is_accept)){
			yy_o.setText("预约结果：" + "已拒绝");
			yy_o.setTextColor(Color.parseColor("#F85858"));
		}else if("3".equals(is_accept)){
			yy_o.setText("预约结果：" + "已调整");
			yy_o.setTextColor(Color.parseColor("#FF53c292"));
		}
	}

	/**
	 * Holds the context and list index of one row. A click on the consult button starts
	 * ChatWithDoctorActivity with the row's detail from AppDataUtil.loadDetail, plus its doc_id
	 * and account as extras. Any other view id does nothing.
	 */
	class ImageOnclick implements View.OnClickListener {
		
		Context context;
		int pos;
		public ImageOnclick(Context c,int arg0) {
			this.context = c;
			this.pos =arg0;
		} 

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.personal_btn_jieda:
				Intent intents = new Intent(context,ChatWithDoctorActivity.class);
				intents.putExtra("detail", AppDataUtil.loadDetail(list.get(pos)));
				intents.putExtra("doc_id", DataUtils.getString(list.get(pos), "doc_id"));
				intents.putExtra("account", DataUtils.getString(list.get(pos), "account"));
				context.startActivity(intents);
				break;
			default:
				break;
			}
		}

	}
}

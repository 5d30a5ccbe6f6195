/*
 * Binds hospital consultation rows, each a HashMap, into the consult_service_new layout, showing
 * the hospital name, logo, last message and its time. bindView reuses or inflates the row, and
 * initView looks up the five child views into fields. setData then reads the row and writes to
 * those views, so initView must precede setData.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hospital consult rows. The image loader caches into the "CalreTo" folder on the SD card, and
 * images are limited to 1000 pixels.
 */
public class ConsultHospitalAdapter extends
		BaseListAdapter<HashMap<String, Object>> {
	String date = "";
	String ask = "";
	String answer = "";
	String doc_name = "";
	String doc_head_thumbnail = "";
	String doc_id = "";
	String doc_type = "";
	String hospital = "";
	String who = "";
	ArrayList<HashMap<String, Object>> data;
	LayoutInflater layoutInflater;
	Context context;
	private TextView time_tv;
	private TextView nick_name;
	private TextView content;
	private TextView tv_red;
	private ImageView head_iv;
	FDImageLoader fdImageLoader;

	public ConsultHospitalAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		super(context,data);
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
		// The loader configured here is the instance returned by FDImageLoader.getInstance for
		// this context, and it is used for every logo.
		fdImageLoader = FDImageLoader.getInstance(context);
		fdImageLoader.setImageSubDirInSDCard("CalreTo");
		fdImageLoader.setImageUpperLimitPix(1000);
		fdImageLoader.setBitmapShow(true);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.consult_service_new,
					parent, false);
		}
		initView(convertView);
		setData(position);
		return convertView;
	}

	private void setData(int position) {
		// date_time must parse as a long before BaseApplication.getCurrentTime formats it; a
		// non-numeric value throws NumberFormatException out of bindView.
		date = BaseApplication.getCurrentTime(Long.parseLong(data.get(position)
				.get("date_time").toString()));
		answer = data.get(position).get("message").toString().trim();
		doc_head_thumbnail = (String) data.get(position).get("hospital_logo");
		hospital = data.get(position).get("hospital_name").toString();
		who = data.get(position).get("who").toString();
		time_tv.setText(date);
		nick_name.setText(hospital);
		// Message text ending in .jpg or .png becomes an image placeholder, and .mp3 a voice
		// placeholder, as in ConsultDoctorAdapter.
		if (answer.endsWith(".jpg") || answer.endsWith(".png")) {
			content.setText("[图片]");
		} else {
			if (answer.endsWith(".mp3")) {
				content.setText("[语音]");
			} else {
				content.setText(answer);
			}
		}

		// A missing or empty hospital_logo shows the center_top_pic drawable.
		if (doc_head_thumbnail == null || "".equals(doc_head_thumbnail)) {
			head_iv.setImageResource(R.drawable.center_top_pic);
		} else {
			fdImageLoader.displayImage(doc_head_thumbnail, head_iv);
		}
		// The red marker follows the single shared preference hospital_mess_found, so it is shown
		// or hidden for every row alike rather than per message.
		if (FDSharedPreferencesUtil.get(context, "CalreTo",
				"hospital_mess_found").equals("true")) {
			tv_red.setVisibility(View.VISIBLE);
		} else {
			tv_red.setVisibility(View.GONE);
		}
	}

	private void initView(View convertView) {
		nick_name = ViewHolder.get(convertView, R.id.nick_name);
		time_tv = ViewHolder.get(convertView, R.id.time_tv);
		content = ViewHolder.get(convertView, R.id.content);
		tv_red = ViewHolder.get(convertView, R.id.tv_red);
		head_iv = ViewHolder.get(convertView, R.id.head_iv);
	}

}

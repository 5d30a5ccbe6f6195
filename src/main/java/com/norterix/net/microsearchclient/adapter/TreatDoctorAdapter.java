/*
 * Binds records of doctors who treated the user, one map per row, into treat_doctor_item views.
 * For each row, bindView runs initView to look up the views, getData to read trimmed strings into
 * fields, and setData to push them to the views, so the three must run in that order. The head
 * image goes through the Universal Image Loader singleton, with a default drawable when the URL is
 * empty.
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

/**
 * 本类为治疗过您的医生的adapter
 *
 */
public class TreatDoctorAdapter extends BaseListAdapter<HashMap<String, Object>> {

	// 初始化布局
	private ImageView iv_head;
	/**
	 * View fields for the row currently being bound; initView reassigns them on every bindView
	 * call.
	 */
	private TextView tv_doc_name;
	private TextView tv_doc_position;
	private TextView tv_hos_name;
	private TextView tv_item;
	private TextView tv_treat_subject;
	private TextView tv_time;
	// 认证图标
	private TextView iv_anth;
	// 加载过程对象
	private String head_portrait_thmb;
	/**
	 * Per-row text values that getData fills and setData reads; they hold only the last bound row.
	 */
	private String treatment_time;
	private String answer_type_name;
	private String is_authen;
	private String doctor_name;
	private String professional_title;
	private String hospital_name;
	private String subject_name;

	public TreatDoctorAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> map = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.treat_doctor_item, parent,
					false);
		}
		initView(convertView);
		getData(map);
		setData();
		return convertView;
	}

	private void setData() {
		tv_doc_name.setText(doctor_name);
		tv_doc_position.setText(professional_title);
		tv_hos_name.setText(hospital_name);
		tv_item.setText(subject_name);
		tv_treat_subject.setText(answer_type_name);
		tv_time.setText(treatment_time);

		// Only the exact string "1" shows the badge; anything else hides it, which also resets a
		// recycled row.
		if ("1".equals(is_authen)) {
			iv_anth.setVisibility(View.VISIBLE);
		} else {
			iv_anth.setVisibility(View.GONE);
		}
		// An empty URL shows center_top_pic instead, so a recycled row does not keep the previous
		// image.
		if (!"".equals(head_portrait_thmb)) {
			ImageLoader.getInstance().displayImage(head_portrait_thmb, iv_head);
		} else {
			iv_head.setImageResource(R.drawable.center_top_pic);
		}
	}

	/**
	 * Each value is read through DataUtils.getString, then converted to a string and trimmed
	 * before it is stored.
	 */
	private void getData(HashMap<String, Object> map) {
		head_portrait_thmb = DataUtils
				.getString(map, "head_portrait_thmb").toString().trim();
		treatment_time = DataUtils.getString(map, "treatment_time").toString()
				.trim();
		answer_type_name = DataUtils.getString(map, "answer_type_name")
				.toString().trim();
		is_authen = DataUtils.getString(map, "is_authen").toString().trim();
		subject_name = DataUtils.getString(map, "subject_name").toString()
				.trim();
		doctor_name = DataUtils.getString(map, "doctor_name").toString().trim();
		professional_title = DataUtils.getString(map, "professional_title")
				.toString().trim();
		hospital_name = DataUtils.getString(map, "hospital_name").toString()
				.trim();
	}

	private void initView(View convertView) {
		iv_head = (ImageView) ViewHolder.get(convertView, R.id.iv_head);
		tv_doc_name = (TextView) ViewHolder.get(convertView, R.id.tv_doc_name);
		tv_doc_position = (TextView) ViewHolder.get(convertView,
				R.id.tv_doc_position);
		tv_hos_name = (TextView) ViewHolder.get(convertView, R.id.tv_hos_name);
		tv_item = (TextView) ViewHolder.get(convertView, R.id.tv_item);
		tv_treat_subject = (TextView) ViewHolder.get(convertView,
				R.id.tv_treat_subject);
		tv_time = (TextView) ViewHolder.get(convertView, R.id.tv_time);
		iv_anth = (TextView) ViewHolder.get(convertView, R.id.iv_anth);
	}
}

/*
 * Binds each doctor record, a string-keyed map, into a row of a doctor list, and makes the row's
 * consult icon open either a chat with that doctor or the login screen. bindView runs initView,
 * getInfor and setText in that order. The first two fill shared instance fields with the row's
 * views and trimmed strings, and the third reads both, so the fields only ever describe the row
 * being bound. Each bind attaches a fresh ConsultClick that holds the row position. On tap it
 * checks the stored login flag and builds the activity intent from the list entry at that
 * position.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;

import java.util.HashMap;
import java.util.List;

public class DoctorAdapter extends BaseListAdapter<HashMap<String, Object>> {
	/**
	 * These view and value fields are overwritten on every bind, so they hold only the most recent
	 * row and must only be read inside a bindView call.
	 */
	private TextView tv_posotion,tv_subject_name, tv_doctor_name, tv_hospital_name, tv_specialize;
	private ImageView iv_head, iv_consult;
	private String subjectName, doctorPosition, doctorName, hospatalName,
			specialize, doctorHead;

	public DoctorAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
	}

	@Override
	public View bindView(int positon, View view, ViewGroup parent) {
		if (view == null) {
			view = mInflater.inflate(R.layout.doctor_list_item, parent, false);
		}
		HashMap<String, Object> map = list.get(positon);
		initView(view);
		getInfor(map);
		setText(positon);
		// The listener reads the list again by index when tapped, so the list must still hold the
		// same doctor at that position when the icon is pressed.
		iv_consult.setOnClickListener( new ConsultClick(mContext, list.get(positon), positon));
		return view;
	}

	public void initView(View view) {
		tv_posotion = ViewHolder.<TextView> get(view, R.id.tv_posotion);
		tv_subject_name = ViewHolder.<TextView> get(view, R.id.tv_subject_name);
		tv_doctor_name = ViewHolder.<TextView> get(view, R.id.tv_doctor_name);
		tv_hospital_name = ViewHolder.<TextView> get(view, R.id.tv_hospital_name);
		tv_specialize = ViewHolder.<TextView> get(view, R.id.tv_specialize);
		iv_head = ViewHolder.<ImageView> get(view, R.id.iv_head);
		iv_consult = ViewHolder.<ImageView> get(view, R.id.iv_consult);
	}

	public void getInfor(HashMap<String, Object> map) {
		// toString() is called on each result, so a null from getString would throw here; every
		// value is trimmed before display.
		subjectName = DataUtils.getString(map, "subject_name").toString().trim();
		doctorPosition = DataUtils.getString(map, "position").toString().trim();
		doctorName = DataUtils.getString(map, "doc_name").toString().trim();
		hospatalName = DataUtils.getString(map, "hospital").toString().trim();
		specialize = DataUtils.getString(map, "skilled_illness").toString().trim();
		doctorHead = DataUtils.getString(map, "doc_head_thumbnail").toString().trim();
	}

	public void setText(int pos) {
		tv_posotion.setText(doctorPosition);
		tv_subject_name.setText(subjectName);
		tv_doctor_name.setText(doctorName);
		tv_specialize.setText(specialize);
		tv_hospital_name.setText(hospatalName);
		// A null, empty or whitespace-only thumbnail URL shows the bundled default picture.
		// Because both branches set the image, a recycled row never keeps the previous doctor's
		// picture.
		if (doctorHead != null && !"".equals(doctorHead.toString().trim())) {
			ImageLoader.getInstance().displayImage(doctorHead, iv_head);
		} else {
			iv_head.setImageResource(R.drawable.center_top_pic);
		}
	}

	class ConsultClick implements View.OnClickListener {

		Intent intent = null;
		Context context;
		HashMap<String, Object> map;
		int position;

		public ConsultClick(Context context, HashMap<String, Object> map,
				int position) {
			this.context = context;
			this.map = map;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_consult:
				// Login state is the string "true" under key "loging" in the "CalreTo"
				// preferences; any other value, including absent, goes to login.
				if ("true".equals(FDSharedPreferencesUtil.get(mContext, "CalreTo", "loging"))) {
					this.intent = new Intent(mContext, ChatWithDoctorActivity.class);
					// All four extras come from the list entry at the stored position, and detail
					// is derived from the whole entry by AppDataUtil.loadDetail.
					intent.putExtra("is_authen",DataUtils.getString(list.get(position), "is_authen"));
					intent.putExtra("detail", AppDataUtil.loadDetail(list.get(position)));
					intent.putExtra("doc_id", DataUtils.getString(list.get(position), "doc_id"));
					intent.putExtra("account", DataUtils.getString(list.get(position), "account"));
				} else {
					this.intent = new Intent(mContext, LoginActivity.class);
				}
				// Both branches assign intent before this call, so exactly one activity starts per
				// tap on the consult icon.
				mContext.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}

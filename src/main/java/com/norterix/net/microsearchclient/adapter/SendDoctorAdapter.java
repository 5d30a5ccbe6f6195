/*
 * Binds one consultation-recommended doctor per row from a list of maps and gives each row's chat
 * icon a click handler. bindView runs initView, getInfor and setText in that order. The current
 * row passes between them through adapter-level fields that hold the row's views and trimmed
 * strings, so those fields only mean something while one row is being bound. On click, the handler
 * checks a stored login flag and opens either the doctor chat screen, with the row's ids and
 * details as extras, or the login screen.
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

/**
 * 会诊推荐医生
 */
public class SendDoctorAdapter extends BaseListAdapter<HashMap<String, Object>> {
	private ImageView img_chat, iv_head;
	private TextView tv_posotion, tv_subject_name, tv_doctor_name,
			tv_hospital_name, tv_specialize;
	private String subjectName, doctorPosition, doctorName, hospatalName, specialize,
			doctorHead;
	/**
	 * Kept so initView can hand it to each ConsultClick.
	 */
	Context context;
	/**
	 * Map of the row currently being bound. bindView sets it before initView, so the click handler
	 * created there captures this row rather than the previous one.
	 */
	private HashMap<String, Object> map;

	public SendDoctorAdapter(Context context,
			List<HashMap<String, Object>> list) {
		super(context, list);
		this.context = context;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.send_doctor_list_item,
					parent, false);
		}

		// Must run before initView, which passes this map into the new ConsultClick.
		map = list.get(position);

		initView(convertView, position);
		getInfor(map);
		setText(position);
		return convertView;
	}

	public void initView(View convertView, int position) {
		tv_posotion = (TextView) ViewHolder.get(convertView, R.id.tv_posotion);
		tv_subject_name = (TextView) ViewHolder.get(convertView,
				R.id.tv_subject_name);
		tv_doctor_name = (TextView) ViewHolder.get(convertView,
				R.id.tv_doctor_name);
		tv_hospital_name = (TextView) ViewHolder.get(convertView,
				R.id.tv_hospital_name);
		tv_specialize = (TextView) ViewHolder.get(convertView,
				R.id.tv_specialize);
		iv_head = (ImageView) ViewHolder.get(convertView, R.id.iv_head);
		img_chat = (ImageView) convertView.findViewById(R.id.img_chat);
		
		// A new listener is attached on every bind, replacing the one left from the view's
		// previous row when the view is recycled.
		img_chat.setOnClickListener(new ConsultClick(context, map,position));
		
	}

	/**
	 * Each value is read through DataUtils.getString, converted with toString and trimmed, so
	 * surrounding whitespace in the map never reaches the screen.
	 */
	public void getInfor(HashMap<String, Object> map) {
		subjectName = DataUtils.getString(map, "subject_name")
				.toString().trim();
		doctorPosition = DataUtils.getString(map, "professional_title")
				.toString().trim();
		doctorName = DataUtils.getString(map, "doctor_name").toString()
				.trim();
		hospatalName = DataUtils.getString(map, "hospital_name")
				.toString().trim();
		specialize = DataUtils.getString(map, "skilled_illness")
				.toString().trim();
		doctorHead = DataUtils.getString(map, "head_portrait").toString()
				.trim();

	}

	public void setText(int pos) {
		tv_posotion.setText(doctorPosition);
		tv_subject_name.setText(subjectName);
		tv_doctor_name.setText(doctorName);
		tv_specialize.setText(specialize);
		// An empty hospital name is replaced with a fixed "unknown hospital" label.
		if (!"".equals(hospatalName)) {
			tv_hospital_name.setText(hospatalName);
		} else {
			tv_hospital_name.setText("医院未知");
		}
		// Both branches set the image, so a recycled row never keeps the previous doctor's photo.
		// A null or empty URL falls back to the bundled default picture.
		if (doctorHead != null && !"".equals(doctorHead)) {
			ImageLoader.getInstance().displayImage(doctorHead, iv_head);
		} else {
			iv_head.setImageResource(R.drawable.center_top_pic);
		}

	}

	
	
	/**
	 * Holds the row's map and position from bind time; the intent is only built when the icon is
	 * clicked.
	 */
	class ConsultClick implements View.OnClickListener {
		Context context;
		HashMap<String, Object> map;
		int position;
		Intent intent = null;
		public ConsultClick(Context context, HashMap<String, Object> map,int position) {
			this.context = context;
			this.map = map;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.img_chat:
				// The user counts as logged in only when the "loging" entry of the "CalreTo"
				// preferences equals the string "true"; any other value opens the login screen
				// instead.
				if ("true".equals(FDSharedPreferencesUtil.get(mContext,
						"CalreTo", "loging"))) {
					intent = new Intent(mContext,
							ChatWithDoctorActivity.class);
					// These extras are read from list.get(position) at click time, while the name
					// and avatar below come from the map captured at bind time.
					intent.putExtra("is_authen", DataUtils.getString(list.get(position), "is_authen"));
					intent.putExtra("detail", AppDataUtil.loadDetail(list.get(position)));
					intent.putExtra("doc_id", DataUtils.getString(list.get(position), "doc_id"));// 医生id
					intent.putExtra("account", DataUtils.getString(list.get(position), "account"));
					intent.putExtra("doctor_name", DataUtils
							.getString(map, "doctor_name").toString().trim());
					intent.putExtra("avatarUrl", DataUtils
							.getString(map, "head_portrait").toString()
							.trim());
				} else {
					intent = new Intent(mContext, LoginActivity.class);
				}
				mContext.startActivity(intent);

				break;
			default:
				break;
			}

		}

	}
}

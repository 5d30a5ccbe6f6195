/*
 * Binds doctor rows from a list of ClinicDocs into the item_clinic_docs layout, showing each
 * doctor's avatar, name and job. bindView reuses a recycled view when given one, has initView look
 * up the three child views into fields, then has setData fill them from the item at the position.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.clinic.bean.ClinicDocs;
import com.norterix.net.microsearchclient.util.ImageUtils;

import java.util.List;

public class ClinicDocAdapter extends BaseListAdapter<ClinicDocs> {

	ImageView doc_head_portrait;
	TextView doc_name;
	TextView doc_job;
	String doctor_job;
	String doctor_name;
	String head_portrait;
	ImageUtils imageUtils;

	public ClinicDocAdapter(Context context, List<ClinicDocs> list) {
		super(context, list);
		imageUtils = new ImageUtils(context);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_clinic_docs, parent,
					false);
		}
		initView(convertView);
		setData(position);
		return convertView;
	}

	private void setData(int position) {
		doctor_job = list.get(position).getDoctor_job();
		doctor_name = list.get(position).getDoctor_name();
		head_portrait = list.get(position).getHead_portrait();
		// The avatar is handed to ImageUtils for every row, whatever head_portrait holds.
		imageUtils.displayImage(head_portrait, doc_head_portrait);
		// Name and job are written only when non-empty; an empty value leaves the TextView's
		// current text in place.
		if (!TextUtils.isEmpty(doctor_name)) {
			doc_name.setText(doctor_name);
		}
		if (!TextUtils.isEmpty(doctor_job)) {
			doc_job.setText(doctor_job);
		}
	}

	private void initView(View convertView) {
		doc_head_portrait = ViewHolder.get(convertView, R.id.doc_head_portrait);
		doc_name = ViewHolder.get(convertView, R.id.doc_name);
		doc_job = ViewHolder.get(convertView, R.id.doc_job);
	}

}

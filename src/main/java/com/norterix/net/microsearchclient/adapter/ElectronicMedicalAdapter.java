/*
 * Binds electronic medical record maps into rows with a hospital logo, chief complaint, record
 * type, visit date, patient name and department. bindView inflates a new row on every call and
 * ignores the recycled view, and then initView and setData fill it.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.util.ImageUtils;
import com.norterix.net.microsearchclient.util.TimeUtil;

import java.util.HashMap;
import java.util.List;

public class ElectronicMedicalAdapter extends BaseListAdapter<HashMap<String, Object>> {
	private ImageView iv_logo;
	private TextView tv_report_type,tv_subject_name,tv_date,tv_name,tv_chief_complaint;
	/**
	 * All rows share these fields, so they describe only the row bound most recently.
	 */
	private String id,hospital_id,hospital_logo,subject_name,report_type,user_name,visiting_time,chief_complaint,date,type;
	ImageUtils imageUtils ;
	
	public ElectronicMedicalAdapter(Context context,List<HashMap<String, Object>> list) {
		super(context, list);
		imageUtils = new ImageUtils(context);
	}
	
	@Override
	public View bindView(int position, View view, ViewGroup parent) {
		// The passed-in view is never used, so every bind inflates a row and looks up its views
		// afresh.
		View mView = mInflater.inflate(R.layout.item_medical_report, parent,false);
		initView(mView);
		setData(position);
		return mView;
	}
	
	private void initView(View view){
		iv_logo = ViewHolder.<ImageView>get(view, R.id.iv_logo);
		tv_report_type = ViewHolder.<TextView>get(view, R.id.tv_report_type);
		tv_subject_name = ViewHolder.<TextView>get(view, R.id.tv_subject_name);
		tv_date = ViewHolder.<TextView>get(view, R.id.tv_date);
		tv_name = ViewHolder.<TextView>get(view, R.id.tv_name);
		tv_chief_complaint = ViewHolder.<TextView>get(view, R.id.tv_chief_complaint);
	}
	
	private void setData(int position){
		id=DataUtils.getString(list.get(position), "m_id");
		hospital_logo=DataUtils.getString(list.get(position), "hospital_logo");
		user_name=DataUtils.getString(list.get(position), "user_name");
		subject_name=DataUtils.getString(list.get(position), "subject_name");
		hospital_id=DataUtils.getString(list.get(position), "hospital_id");
		visiting_time=DataUtils.getString(list.get(position), "visiting_time");
		chief_complaint=DataUtils.getString(list.get(position), "chief_complaint");
		report_type=DataUtils.getString(list.get(position), "type");
		imageUtils.displayImage(hospital_logo, iv_logo);
		tv_chief_complaint.setText(chief_complaint);
		// type is shown as the raw map value.
		tv_report_type.setText(report_type);
		
		// visiting_time must parse as a long. On NumberFormatException, date keeps the previous
		// row's value, or null before any successful parse, and that is what tv_date shows.
		try {
			date=TimeUtil.getCalendarTime(Long.parseLong(visiting_time));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		tv_date.setText(date);
		tv_name.setText(user_name);
		tv_subject_name.setText(subject_name);
	}
}

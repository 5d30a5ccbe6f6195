/*
 * Binds PossibleBean items to rows that show a disease name and a progress bar filled from the
 * bean's sort number, out of a maximum of 100.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.knowledge.PossibleBean;

import java.util.List;

public class PossibleAdapter extends BaseListAdapter<PossibleBean> {
	ProgressBar pdBar;
	String disease_name;
	String sort_num;
	TextView nameTv;

	public PossibleAdapter(Context context, List<PossibleBean> list) {
		super(context, list);
	}


	/**
	 * Inflates item_possible only when no view is recycled. It then looks up the row's widgets
	 * into the shared fields before setData writes to them, so the two calls must run in this
	 * order.
	 */
	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.item_possible, parent,false);
		}	
	   initView(convertView);
	   setData(position);
		return convertView;
	}

	private void setData(int position) {
		disease_name=list.get(position).getDisease_name();
		nameTv.setText(disease_name);
		sort_num=list.get(position).getSort_num();
		pdBar.setMax(100);
		// sort_num must be a decimal integer string, or parseInt throws NumberFormatException.
		// With a maximum of 100, a value of 75 fills three quarters of the bar.
		pdBar.setProgress(Integer.parseInt(sort_num));
		
	}

	private void initView(View convertView) {
		nameTv=ViewHolder.get(convertView, R.id.tv_left_name);
		pdBar=ViewHolder.get(convertView,R.id.pd_psort_num);
		
	}



}

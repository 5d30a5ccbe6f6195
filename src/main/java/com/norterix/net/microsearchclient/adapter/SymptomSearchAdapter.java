/*
 * Lists the symptoms of one body part and reacts to taps on them. Each row shows only the symptom
 * name in its lower text, with the l1 block hidden. Tapping a symptom of type "4" opens a
 * SymptomDialog. Any other type is first recorded in the shared BaseApplication.fList, and then
 * MySymptomActivity is started. bindView calls initView before setData because setData writes into
 * the view fields that initView fills.
 */
package com.norterix.net.microsearchclient.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapterbase.BaseListAdapter;
import com.norterix.net.microsearchclient.adapterbase.ViewHolder;
import com.norterix.net.microsearchclient.custom.SymptomDialog;
import com.norterix.net.microsearchclient.knowledge.MySymptomActivity;
import com.norterix.net.microsearchclient.knowledge.SymptomBean;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.ListManageUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SymptomSearchAdapter extends BaseListAdapter<SymptomBean> {
	/**
	 * These view fields point at the row being bound, and initView replaces them on every bindView
	 * call, so they are only valid during that call.
	 */
	private TextView tv_top;
	private TextView tv_bottom;
	private LinearLayout l1;
	private LinearLayout l2;
	private  String type;
	private  String kb_symptom_id;
	private  String symptom_name;
	SymptomDialog dialog;
	String body_parts_name;
	String kb_body_parts_id;
	Activity context;
	ListManageUtil util;
	List<SymptomBean> fList;
	/**
	 * body_parts_name and kb_body_parts_id apply to every row, since all the listed symptoms
	 * belong to that one body part.
	 */
	public SymptomSearchAdapter(Activity context, List<SymptomBean> list,String body_parts_name,String kb_body_parts_id) {
		super(context, list);
		this.body_parts_name = body_parts_name;
		this.kb_body_parts_id=kb_body_parts_id;
		this.context = context;
		fList = new ArrayList<SymptomBean>();
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_site_symptom, parent,
					false);
		}
		initView(convertView);
		setData(position);
		
		return convertView;
	}

	public void setData(final int position) {
		ListManageUtil.getinstance();
		type = list.get(position).getType();
		kb_symptom_id= list.get(position).getKb_symptom_id();
		symptom_name= list.get(position).getSymptom_name();
		l1.setVisibility(View.GONE);
		tv_bottom.setText(symptom_name);
		
		// Each bind sets a new listener, replacing the one a recycled row had. The listener reads
		// list.get(position) at click time rather than the type, kb_symptom_id and symptom_name
		// fields, which hold only the last bound row.
		l2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.get(position).getType().trim().equals("4")) {
					dialog = new SymptomDialog(context, body_parts_name, kb_body_parts_id, list.get(position).getKb_symptom_id(), list.get(position).getSymptom_name(), "1");
					dialog.show();
				} else  {
					Intent intent = new Intent(mContext,
							MySymptomActivity.class);
					// The symptom is recorded before the activity starts so MySymptomActivity can
					// find it in BaseApplication.fList.
					addSymptomList(position);
					Log.d("yu", "set"+BaseApplication.fList.toString());
					context.startActivity(intent);
				}
			}

			// fList holds a group "1" header bean for each body part, followed by group "2"
			// symptom beans for that part. Part ids and symptom ids are gathered separately, so
			// each check matches only its own kind.
			private void addSymptomList(final int position) {
				if (BaseApplication.fList.size()>0) {
					Set<String> set = new HashSet<String>();
					List<String> listsStrings = new ArrayList<String>();
					// Gathers the part id of every bean into a set and the symptom id of every
					// bean into a list for the checks below.
					for (int i = 0; i < BaseApplication.fList.size(); i++) {
						 String kb_id = BaseApplication.fList.get(i).getKb_body_parts_id();
						String sym_id = BaseApplication.fList.get(i).getKb_symptom_id();
						 listsStrings.add(sym_id);
						 set.add(kb_id);
					}
							// New part and new symptom: a group "1" header and a group "2" symptom
							// are appended at the end. For example, [H(A), S(A,x)] with symptom y
							// of part B tapped becomes [H(A), S(A,x), H(B), S(B,y)]. If the
							// symptom id is already present, neither branch runs and nothing is
							// added.
							if (!set.contains(kb_body_parts_id)&&!listsStrings.contains(list.get(position).getKb_symptom_id())) {
								List<SymptomBean> xlist = new ArrayList<SymptomBean>();
								 SymptomBean symptomBean = new SymptomBean();
								 symptomBean.setBody_parts_name(body_parts_name);
								 symptomBean.setKb_body_parts_id(kb_body_parts_id);
								 symptomBean.setGroupId("1");
								 xlist.add(symptomBean);
								 SymptomBean symptomBean2= new SymptomBean();
								 symptomBean2.setKb_body_parts_id(kb_body_parts_id);
								 symptomBean2.setGroupId("2");
								 symptomBean2.setType(list.get(position).getType());
								 symptomBean2.setKb_symptom_id(list.get(position).getKb_symptom_id());
								 symptomBean2.setSymptom_name(list.get(position).getSymptom_name());
								 xlist.add(symptomBean2);
								 BaseApplication.fList.addAll(xlist);
							}else if(set.contains(kb_body_parts_id)&&!listsStrings.contains(list.get(position).getKb_symptom_id())){
								List<SymptomBean> xlist = new ArrayList<SymptomBean>();
								// j ends at the last group "2" bean of this part, so the new
								// symptom lands right after it. For [H(A), S(A,x), H(B), S(B,y)]
								// and symptom z of A, j is 1 and z goes to index 2. If no such
								// bean exists, j stays -1 and the insert goes to index 0.
								int j = -1;
								for (int i = 0; i < BaseApplication.fList.size(); i++) {
									if (BaseApplication.fList.get(i).getGroupId().equals("2")&&BaseApplication.fList.get(i).getKb_body_parts_id().equals(kb_body_parts_id)) {
										j=i;
									}
								}
								 SymptomBean symptomBean2= new SymptomBean();
								 symptomBean2.setKb_body_parts_id(kb_body_parts_id);
								 symptomBean2.setGroupId("2");
								 symptomBean2.setType(list.get(position).getType());
								 symptomBean2.setKb_symptom_id(list.get(position).getKb_symptom_id());
								 symptomBean2.setSymptom_name(list.get(position).getSymptom_name());
								  BaseApplication.fList.add(j+1,symptomBean2);
								 
							}
						 
						Log.d("yu", "sym"+listsStrings.toString());
						
				} else {
					// An empty list gets the same header-plus-symptom pair as the new-part case.
					List<SymptomBean> xlist = new ArrayList<SymptomBean>();
					 SymptomBean symptomBean = new SymptomBean();
					 symptomBean.setBody_parts_name(body_parts_name);
					 symptomBean.setKb_body_parts_id(kb_body_parts_id);
					 symptomBean.setGroupId("1");
					 xlist.add(symptomBean);
					 SymptomBean symptomBean2= new SymptomBean();
					 symptomBean2.setKb_body_parts_id(kb_body_parts_id);
					 symptomBean2.setGroupId("2");
					 symptomBean2.setType(list.get(position).getType());
					 symptomBean2.setKb_symptom_id(list.get(position).getKb_symptom_id());
					 symptomBean2.setSymptom_name(list.get(position).getSymptom_name());
					 xlist.add(symptomBean2);
					 BaseApplication.fList.addAll(xlist);
				}
				
			}
		});
	}

	public void initView(View convertView) {
		tv_top = (TextView) convertView.findViewById(R.id.tv_top);
		tv_bottom = (TextView) convertView.findViewById(R.id.tv_bottom);
		l1 = ViewHolder.get(convertView, R.id.l1);
		l2 = ViewHolder.get(convertView, R.id.l2);
	}
}

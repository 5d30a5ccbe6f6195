/*
 * Shows a list of doctors fetched page by page from Interfaces.getUserAttentionDoctorList in an
 * XListView with pull-to-refresh. Every onResume and onRefresh resets to page 1 with tagString
 * "0", so the response replaces the list. onLoadMore advances current_page with tagString "1", so
 * rows are appended instead. mhandler applies each response, enables load-more from total_page and
 * stores the time of the last successful load, which onRefresh shows as the refresh time. Tapping
 * a row opens DoctorInformationActivity for that doctor.
 */
package com.norterix.net.microsearchclient.oneselfdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.AttentionDoctorAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AttentionDoctorFragment extends Fragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{

	private String user_id;
	private String token;
	private String device_id;
	private XListView xlv_attention_doctor;
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
	private AttentionDoctorAdapter adapter;
	/**
	 * Pages count from 1 here, unlike the 0-based page in AppointmentDoctorFragment.
	 */
	private int current_page = 1;
	private final int page_number = 20;
	private int total_page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.attention_doctor_list_activity,container, false);
	    initView(view);
        return view;
	}
	
	 @Override
	public void onResume() {
		 super.onResume();
		 // Reloading page 1 on each resume replaces any pages loaded before, so returning from the
		 // detail screen shows fresh data.
		 tagString = "0";
		 current_page = 1;
		 getUserAttentionDoctorList();
	 }

	private void initView(View view) {
		xlv_attention_doctor = (XListView) view.findViewById(R.id.xlv_attention_doctor);
	    xlv_attention_doctor.setXListViewListener(this);
		xlv_attention_doctor.setOnItemClickListener(this);
	    xlv_attention_doctor.setPullRefreshEnable(true);
	    xlv_attention_doctor.setPullLoadEnable(false);
	    adapter = new AttentionDoctorAdapter(getActivity(),list);
		xlv_attention_doctor.setAdapter(adapter);
	}
	
	/**
	 * Re-reads device id, token and member id before every request, so a login done in between is
	 * picked up. keys and values are matched by index.
	 */
	private void getUserAttentionDoctorList(){
		getData();
		String[] keys = {"client_key","device_id","token","user_id","current_page","page_number"};
		String[] values = {"CLIENT_KEY_PLACEHOLDER",device_id,token,user_id,current_page+"",page_number+""};
		NetManagement.getNetManagement(getActivity()).getJson(mhandler, keys, values, Interfaces.getUserAttentionDoctorList, null);
	}
	
	private void getData(){
		device_id = FDOtherUtil.getUUID(getActivity());
		token = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "tokens");
		user_id = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "member_ids");
	}
	
	@Override
	public void onRefresh() {
		String client_update = FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "attention_doctor_update");
	     xlv_attention_doctor.setRefreshTime(client_update);
		// Stops both indicators straight away rather than waiting for the response; mhandler stops
		// them again when the response arrives.
		xlv_attention_doctor.stopLoadMore();
		xlv_attention_doctor.stopRefresh();
		tagString = "0";
		current_page = 1;
		getUserAttentionDoctorList();
	}

	@Override
	public void onLoadMore() {
		current_page++;
		tagString = "1";
		getUserAttentionDoctorList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
    		HashMap<String,Object> map = new HashMap<String, Object>();
    	    // doc_type is fixed at "1" for every row. The doctor's id is read from the row's
    	    // "doctor_id" key but sent under "doc_id".
    	    map.put("doc_type", "1");
    		// The list index is position - 1, so position 1 reads list.get(0). A position of 0
    		// gives index -1, which throws and is caught below.
    		map.put("doc_id", DataUtils.getString(list.get(position-1), "doctor_id").toString().trim());
    		map.put("doc_name", DataUtils.getString(list.get(position-1), "doc_name").toString().trim());
            Intent intents=new Intent(getActivity(),DoctorInformationActivity.class);
            intents.putExtra("detail", AppDataUtil.loadDetail(map));
            startActivity(intents);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mode flag read by mhandler: "0" replaces the list, "1" appends to it.
	 */
	String tagString = "0";
	Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			HashMap<String,Object> res = (HashMap<String, Object>) msg.obj;
			xlv_attention_doctor.stopLoadMore();
			xlv_attention_doctor.stopRefresh();
			switch (msg.what) {
			case 2002:
				if ("10001".equals(StringUtil.getValues(""+ res.get("state")))) {
					try {
						// A total_page that is missing or not a number throws here, and the catch
						// leaves both the list and the load-more state unchanged.
						total_page = Integer.parseInt(DataUtils.getString(res, "total_page").toString().trim());
						ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res.get("list");
						// More pages remain while current_page < total_page. With total_page 3,
						// pages 1 and 2 enable load-more and page 3 disables it.
						if(total_page > current_page){
							xlv_attention_doctor.setPullLoadEnable(true);
						}else{
							xlv_attention_doctor.setPullLoadEnable(false);
						}
					    // The list is cleared whether or not the response carries a list, so a
					    // refresh that returns no list leaves the view empty.
					    if("0".equals(tagString)){
					    	list.clear();
					    	adapter.notifyDataSetChanged();
					    }
					    if(hashMaps!=null && !"".equals(hashMaps)){
					    	list.addAll(hashMaps);
					    	adapter.notifyDataSetChanged();
						    Date date = new Date();
						    // Only successful loads that bring a list update the stored time,
						    // formatted as month-day plus time with no year.
						    SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
						    String update = fm.format(date);
						    FDSharedPreferencesUtil.save(getActivity(),"CalreTo","attention_doctor_update", update);
					    }
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if("-10001".equals(StringUtil.getValues(""+ res.get("state")))){
					
				}else if ("-10002".equals(StringUtil.getValues(""+ res.get("state")))) {
					// No message is shown before LoginActivity opens, unlike in
					// AppointmentDoctorFragment.
					startActivity(new Intent(getActivity(),LoginActivity.class));
					
				}else if ("-10004".equals(StringUtil.getValues(""+ res.get("state")))) {
					FDToastUtil.show(getActivity(), R.string.server_error);
				}
				break;

			default:
				break;
			}
		}
		
	};

}

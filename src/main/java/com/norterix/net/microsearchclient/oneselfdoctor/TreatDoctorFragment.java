/*
 * Loads the user's treatment-doctor list from the server in pages of 20 and shows it in a
 * pull-to-refresh XListView. getTreatDoctor reads device and login values, then sends a request
 * whose reply reaches mhandler. The handler appends the page, turns load-more on or off against
 * total_page, and rolls current_page back on failure codes. onRefresh restarts from page 1 and
 * onLoadMore asks for the next page, both sharing list and current_page. Tapping a row opens
 * LookDetailActivity with its medical_record_id.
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
import com.norterix.net.microsearchclient.adapter.TreatDoctorAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.personalcenter.LookDetailActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TreatDoctorFragment extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private XListView xlv_treat_doctor;	//治疗医生列表
	private TreatDoctorAdapter adapter;
	/**
	 * Holds all loaded pages in order; the adapter shares this object, so it is changed in place.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private String device_id;
	private String token;
	private String account;
	private String user_id;
	/**
	 * 1-based page counter sent with each request and compared against total_page.
	 */
	private int current_page = 1;
	private final int page_number = 20;
	private int total_page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.treat_doctor_list_activity,
				container, false);
		initView(view);
		return view;
	}

	/**
	 * Pull-to-load stays off until a reply shows that more pages exist.
	 */
	private void initView(View view) {
		xlv_treat_doctor = (XListView) view.findViewById(R.id.xlv_treat_doctor);
		xlv_treat_doctor.setXListViewListener(this);
		xlv_treat_doctor.setOnItemClickListener(this);
		xlv_treat_doctor.setPullRefreshEnable(true);
		xlv_treat_doctor.setPullLoadEnable(false);
		adapter = new TreatDoctorAdapter(getActivity(), list);
		xlv_treat_doctor.setAdapter(adapter);

		// 治疗医生列表
		xlv_treat_doctor = (XListView) view.findViewById(R.id.xlv_treat_doctor);
		getTreatDoctor();
	}

	/**
	 * Login values are read again on each request, so the latest stored token is used.
	 */
	private void getTreatDoctor() {
		getData();
		// keys and values are parallel arrays: each key is sent with the value at the same index,
		// and the numbers go as strings.
		String[] keys = { "client_key", "device_id", "token", "account",
				"user_id", "current_page", "page_number" };
		String[] values = { "YOUR_CLIENT_KEY", device_id, token, account,
				user_id, current_page + "", page_number + "" };
		NetManagement.getNetManagement(getActivity()).getJson(mhandler, keys,
				values, Interfaces.getUserCaseList, null);
	}

	private void getData() {
		device_id = FDOtherUtil.getUUID(getActivity());
		token = FDSharedPreferencesUtil.get(getActivity(),
				"CalreTo", "tokens");
		account = FDSharedPreferencesUtil.get(getActivity(),
				"CalreTo", "input_num");
		user_id = FDSharedPreferencesUtil.get(getActivity(),
				"CalreTo", "member_ids");
	}

	/** 接口路由 **/
	Handler mhandler = new Handler() {

		// Both pull indicators are stopped on every reply, whatever its code.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			xlv_treat_doctor.stopLoadMore();
			xlv_treat_doctor.stopRefresh();
			switch (msg.what) {
			// what 2003 only rolls the page counter back, never below 1.
			case 2003:
				if (current_page > 1) current_page--;
				break;
			case 2002:// 获取治疗医生列表
				if ("10001".equals(StringUtil.getValues(res.get("state")
						+ ""))) {
					try {
						total_page = Integer.parseInt(DataUtils
								.getString(res, "total_page").toString().trim());
						ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res
								.get("list");
						// Example: total_page 3 with current_page 1 enables loading more, while
						// current_page 3 disables it.
						if (total_page > current_page) {
							xlv_treat_doctor.setPullLoadEnable(true);
						} else {
							xlv_treat_doctor.setPullLoadEnable(false);
						}
						// New items are appended after the earlier pages, never replacing them.
						if (hashMaps != null && !"".equals(hashMaps)) {
							list.addAll(hashMaps);
							adapter.notifyDataSetChanged();

							// 存储刷新时间
							Date date = new Date();
							SimpleDateFormat fm = new SimpleDateFormat(
									"MM-dd HH:mm:ss");
							String update = fm.format(date);
							// The refresh time is saved under "attention_doctor_update" in "MM-dd
							// HH:mm:ss" format.
							FDSharedPreferencesUtil.save(getActivity(),
									"CalreTo", "attention_doctor_update",
									update);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("-10001".equals(StringUtil.getValues(res
						.get("state") + ""))) {

				} else if ("-10002".equals(StringUtil.getValues(res.get("state")+""))){
					// State -10002 sends the user to the login screen.
					startActivity(new Intent(getActivity(),LoginActivity.class));
				} else if ("-10004".equals(StringUtil.getValues(res.get("state")+""))){
					FDToastUtil.show(getActivity(), "系统错误,请稍后重试");
					// State -10004 shows a toast and undoes the increment from onLoadMore.
					if (current_page > 1) current_page--;
				}
			default:
				break;
			}
		}
	};

	/**
	 * Resets to page 1 and empties the list before requesting, so the first reply fills the list
	 * from scratch.
	 */
	@Override
	public void onRefresh() {
		xlv_treat_doctor.stopLoadMore();
		xlv_treat_doctor.stopRefresh();
		current_page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		getTreatDoctor();
	}

	@Override
	public void onLoadMore() {
		// The page counter advances before the request and is rolled back if the request
		// fails.
		current_page++;
		getTreatDoctor();
	}

	/**
	 * The click position is one past the list index, so the item at position 1 reads list.get(0).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), LookDetailActivity.class);
		String medical_record_id = DataUtils.getString(list.get(position - 1), "medical_record_id").toString().trim();
		intent.putExtra("medical_record_id", medical_record_id);
		startActivity(intent);
	}
}

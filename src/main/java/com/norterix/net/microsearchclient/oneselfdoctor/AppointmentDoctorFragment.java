/*
 * Pages through a list fetched from the server via Interfaces.get_my_order_list and shows it in an
 * XListView. onCreateView builds the list and requests page 0. onLoadMore increments page, sets
 * tag to "1" and requests again. The handler then either replaces (tag "0") or appends to (tag
 * "1") arrayList, which the adapter shares, and turns load-more on or off from total_page.
 * Credentials are read from the "CalreTo" shared preferences.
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
import android.widget.ImageView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.AppointmentDoctorAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class AppointmentDoctorFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener{
	private XListView listView;
	ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that constructs
	 * the fragment. Only what 2002 is handled, and any exception, including a missing or mistyped
	 * response map, is caught and printed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
				listView.stopLoadMore();
				switch (msg.what) {
				case 2002:
					if ("10001".equals(StringUtil.getValues(""
							+ res.get("state")))) {
						try {
							// Throws ClassCastException unless the response holds an Integer. The
							// inner catch then leaves the list as it was.
							total_page = (Integer) res.get("total_page");
							ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res
									.get("list");
							// Pages count from 0, so more remain while page < total_page - 1. With
							// total_page 3, pages 0 and 1 keep load-more on and page 2 turns it
							// off.
							if ((total_page - 1) > page) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							if (hashMaps != null) {
								// A first load replaces the rows. Clearing only happens when the
								// response brings a list, so a null list leaves the old rows in
								// place.
								if (tag.equals("0")) {
									arrayList.clear();
									myOrderAdapter.notifyDataSetChanged();
								}
								arrayList.addAll(hashMaps);
								myOrderAdapter.notifyDataSetChanged();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ("-10001".equals(StringUtil
							.getValues("" + res.get("state")))) {
						
					} else if ("-10002".equals(StringUtil
							.getValues("" + res.get("state")))) {
						// Session rejected: shows the relogin message and opens LoginActivity.
						FDToastUtil.show(getActivity(),
								R.string.relogin);
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);

					} else if ("-10004".equals(StringUtil
							.getValues("" + res.get("state")))) {
						FDToastUtil.show(getActivity(),
								R.string.server_not_available);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		
	};
	int page = 0;
	String count_per_page = "20";
	String tag = "0";
	private AppointmentDoctorAdapter myOrderAdapter;
	private int total_page;
	private ImageView text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_myorder, container,
				false);
		initView(view);
		getOrderInfor();
		return view;
	}

	public void initView(View view) {
		try {
			listView = (XListView) view.findViewById(R.id.myorder_inputsearch);
			listView.setXListViewListener(this);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(true);
			myOrderAdapter = new AppointmentDoctorAdapter(getActivity(), arrayList);
			listView.setAdapter(myOrderAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getOrderInfor() {
		try {
			// keys and values are matched by index, so both arrays must keep the same order and
			// length.
			String pageNum = new StringBuilder(String.valueOf(page)).toString();
			String device_id = FDOtherUtil.getUUID(getActivity());
			String[] keys = { "client_key", "device_id", "token", "member_id",
					"page", "count_per_page" };
			String[] values = {
					"CLIENT_KEY_PLACEHOLDER",
					device_id,
					FDSharedPreferencesUtil.get(getActivity(), "CalreTo",
							"tokens"),
					FDSharedPreferencesUtil.get(getActivity(), "CalreTo",
							"member_ids"), pageNum, count_per_page };
			NetManagement.getNetManagement(getActivity()).getJson(handler,
					keys, values, Interfaces.get_my_order_list, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		try {
			tag = "1";
			// total_page stays 0 until a successful response sets it, so load-more does nothing
			// before then.
			if (total_page != 0) {
				page++;
				getOrderInfor();
				// This check runs right after the request is sent, not when its response arrives.
				// With total_page 3, the toast shows once page reaches 3.
				if (total_page == page) {
					FDToastUtil.show(getActivity(), "全部加载完毕!");
					listView.setPullLoadEnable(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			default:
                break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
   
}

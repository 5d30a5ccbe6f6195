/*
 * Shows a paged grid of hospitals fetched from the server, with pull-down to reload from the first
 * page and pull-up to append the next one. postHotHospital builds each request from subject_id
 * (read from the host Intent), the device and login values that getLoad fetches, and the page
 * field. The handler then merges the response into arrayList, which backs the adapter. The tag
 * field tells the handler whether to replace the list ("0") or append to it ("1"). Tapping an item
 * whose is_pay is "1" first sends a request to the click-pay endpoint, answered through
 * payHandler, and then opens HospitalDetailActivity.
 */
package com.norterix.net.microsearchclient.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HospitalAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseFragment;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PsdnIPUtil;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class HotHospitalFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private View mainView;
	private GridView gridView;
	private PullToRefreshView pullToRefreshView;
	private HospitalAdapter adapter;
	private ArrayList<HashMap<String, Object>> arrayList;
	/**
	 * Set by the refresh callbacks before each request. It is "0" before the first load, so the
	 * first response fills the empty list.
	 */
	private String tag = "0";
	boolean lodaNum = true;
	private String subject_id, device_id, token, member_id, admin_id;
	private NetManagement netManagement;
	/**
	 * page is zero-based. total_page holds the value from the last successful response and stays 0
	 * until one arrives.
	 */
	private int total_page, page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_hot_hospital, container,
				false);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(params);
		initView();
		page = 0;
		postHotHospital();
		return mainView;
	}

	public void initView() {
		arrayList = new ArrayList<HashMap<String, Object>>();
		gridView = (GridView) mainView.findViewById(R.id.hot_hos_listview);
		pullToRefreshView = (PullToRefreshView) mainView
				.findViewById(R.id.main_pull_refresh_view);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// initView has to run before postHotHospital, because subject_id is read here and sent
		// with every request.
		subject_id = getActivity().getIntent().getStringExtra("subject_id");
		gridView.setOnItemClickListener(this);
		adapter = new HospitalAdapter(getActivity(), arrayList);
		gridView.setAdapter(adapter);
	}

	private void postHotHospital() {
		netManagement = NetManagement.getNetManagement(getActivity());
		// The key and value arrays pair up by index. getLoad must run before the value array is
		// built, since it fills device_id, token and member_id. Each request asks for 12 items per
		// page.
		String[] key = { "client_key", "device_id", "token", "member_id",
				"subject_id", "page", "count_per_page" };
		getLoad();
		String[] value = { "CLIENT_KEY_PLACEHOLDER", device_id, token, member_id,
				subject_id, page + "", "12" };
		netManagement.getJson(handler, key, value,
				Interfaces.DEFAULT_HOSPITAL_SORT, null);
	}

	public void getLoad() {
		// Reloaded on every request, so a token saved by a later login is picked up.
		device_id = FDOtherUtil.getUUID(getActivity());
		token = FDSharedPreferencesUtil.get(getActivity(),
				"CalreTo", "tokens");
		member_id = FDSharedPreferencesUtil.get(getActivity(),
				"CalreTo", "member_ids");
	}

	/**
	 * Relies on admin_id having been set by onItemClick just before this call.
	 */
	public void defaulOnclicktPay() {
		netManagement = NetManagement.getNetManagement(getActivity());
		String[] key = { "client_key", "device_id", "token", "member_id",
				"subject_id", "admin_id", "IP" };
		getLoad();
		String[] value = { "CLIENT_KEY_PLACEHOLDER", device_id, token, member_id,
				subject_id, admin_id, PsdnIPUtil.getPsdnIp() };
		netManagement.getString(payHandler, key, value,
				Interfaces.DEFAULT_HOSPITAL_USER_CLICK_PAY, null);
	}

	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 2002 is acted on. A result of "-10002" shows a re-login toast, opens
			// LoginActivity and finishes the host activity, while "-10001" is ignored.
			String result = (String) msg.obj;
			switch (msg.what) {
			case 2002:
				if ("10001".equals(result)) {
					System.out.println("扣费成功");
				} else if ("-10001".equals(result)) {
				} else if ("-10002".equals(result)) {
					FDToastUtil.show(getActivity(), R.string.relogin);
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().finish();
				} else if ("-10004".equals(result)) {
					FDToastUtil.show(getActivity(),
							R.string.server_not_available);
				}
				break;

			default:
				break;
			}
		};
	};
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// Both refresh indicators are stopped for every message, so the spinner ends even on
			// error states or other what values.
			pullToRefreshView.onFooterRefreshComplete();
			pullToRefreshView.onHeaderRefreshComplete();
			switch (msg.what) {
			case 2002:
				if ("10001".equals(StringUtil.getValues(res
						.get("state") + ""))) {
					try {
						// If total_page is missing or not an Integer, the cast throws and the
						// catch skips the update, leaving the list as it was.
						total_page = (Integer) res.get("total_page");
						ArrayList<HashMap<String, Object>> entity_list = (ArrayList<HashMap<String, Object>>) res
								.get("list");
						if (entity_list == null) {
							FDToastUtil.show(getActivity(), R.string.no_data);
						}

						if (entity_list != null) {
							if (tag.equals("0")) {
								arrayList.removeAll(arrayList);
								adapter.notifyDataSetChanged();

							}
							// Appends only while the requested page is in range. For example,
							// total_page 3 accepts pages 0, 1 and 2, and drops a reply for page 3.
							if (total_page - 1 >= page) {
								arrayList.addAll(entity_list);
								adapter.notifyDataSetChanged();
							}
						}

						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if ("-10001".equals(StringUtil
						.getValues(res.get("state") + ""))) {
				} else if ("-10002".equals(StringUtil
						.getValues(res.get("state") + ""))) {
					FDToastUtil.show(getActivity(), R.string.relogin);
					startActivity(new Intent(getActivity(), LoginActivity.class));
					getActivity().finish();
				} else if ("-10004"
						.equals(StringUtil.getValues(res.get("state") + ""))) {
					FDToastUtil.show(getActivity(),
							R.string.server_not_available);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// If is_pay or admin_id is missing, toString throws and the catch means the detail
			// screen is not opened either.
			if ("1".equals(arrayList.get(position).get("is_pay").toString())) {
				admin_id = arrayList.get(position).get("admin_id").toString();
				defaulOnclicktPay();
			}
			Intent intents = new Intent(getActivity(),
					HospitalDetailActivity.class);
			intents.putExtra("hospital_id", DataUtils.getLong(
					arrayList.get(position), "hospital_id"));
			startActivity(intents);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1000 ms delay, page is incremented before the request, so it names the page
		// being fetched. The all-loaded check uses total_page from the previous response: with
		// total_page 3, reaching page 3 shows the toast and the request is still sent.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {

				page++;
				tag = "1";
				postHotHospital();

				if (total_page <= page) {
					FDToastUtil.show(getActivity(),R.string.loading_all_over);
				}
				pullToRefreshView.onHeaderRefreshComplete();
				adapter.notifyDataSetChanged();
			}
		}, 1000);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets page to 0 and tag to "0", so the response replaces the whole list instead of
		// appending to it.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				lodaNum = false;
				pullToRefreshView.setRefreshTime("刚刚");
				page = 0;
				tag = "0";
				postHotHospital();
				adapter.notifyDataSetChanged();
				pullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);

	}

}

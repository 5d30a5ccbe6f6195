/*
 * Lists the doctors the user has consulted in a pull-to-refresh list, fetching pages of 20 from a
 * server endpoint and opening a detail screen for a tapped row. getTreatDoctor reads the stored
 * credentials via getData and sends a request whose reply arrives on mhandler. The handler appends
 * rows to list, which the adapter shares, and enables load-more only while pages remain.
 * current_page is the shared cursor: onRefresh resets it to 1 and clears the rows, onLoadMore
 * increments it before requesting, and some failure replies step it back.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.TreatDoctorAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 我咨询过的医生，显示出来所有的医生
 */
public class TreatDoctorActivity extends Activity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView xlv_treat_doctor;
	/**
	 * Rows are shared by reference with TreatDoctorAdapter, so every change must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	private TreatDoctorAdapter adapter;

	private String device_id;
	private String account;
	private String token;
	private String user_id;
	/**
	 * Pages count from 1; this value is sent as current_page in each request.
	 */
	private int current_page = 1;
	private final int page_number = 20;// 每页数量
	private int total_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.treat_doctor_list_activity);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(this, R.string.treat_doctor);
	}

	private void initView() {
		xlv_treat_doctor = (XListView) findViewById(R.id.xlv_treat_doctor);
		xlv_treat_doctor.setXListViewListener(this);
		xlv_treat_doctor.setOnItemClickListener(this);
		xlv_treat_doctor.setPullRefreshEnable(true);
		// Load-more stays off until a reply reports more pages than the current one.
		xlv_treat_doctor.setPullLoadEnable(false);
		adapter = new TreatDoctorAdapter(this, list);
		xlv_treat_doctor.setAdapter(adapter);

		xlv_treat_doctor = (XListView) findViewById(R.id.xlv_treat_doctor);
		getTreatDoctor();

	}

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// Both loading indicators are stopped first, for every reply code.
			xlv_treat_doctor.stopLoadMore();
			xlv_treat_doctor.stopRefresh();
			switch (msg.what) {
			case 2002:
				if ("10001".equals(StringUtil.getValues(res.get("state") + ""))) {
					// 解析我咨询过的医生
					try {
						total_page = Integer.parseInt(DataUtils.getString(res,
								"total_page").toString().trim());// 获取总页数
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res
								.get("list");
						// With total_page 3, load-more is enabled after pages 1 and 2 and disabled
						// after page 3.
						if (total_page > current_page) {
							xlv_treat_doctor.setPullLoadEnable(true);
						} else {
							xlv_treat_doctor.setPullLoadEnable(false);
						}
						if (hashMaps != null && !"".equals(hashMaps)) {
							// Rows are appended, so a refresh depends on onRefresh having cleared
							// list beforehand.
							list.addAll(hashMaps);
							adapter.notifyDataSetChanged();
							// The time of this update is saved as month-day and time under
							// attention_doctor_update.
							Date date = new Date();
							SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
							String update = fm.format(date);
							FDSharedPreferencesUtil.save(TreatDoctorActivity.this,
									"CalreTo", "attention_doctor_update",
									update);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("-10001"
						.equals(StringUtil.getValues(res.get("state") + ""))) {
					// 参数不完整，不做处理
				} else if ("-10002"
						.equals(StringUtil.getValues(res.get("state") + ""))) {
					// State -10002 opens the login screen without finishing this one.
					startActivity(new Intent(TreatDoctorActivity.this,
							LoginActivity.class));
				} else if ("-10004"
						.equals(StringUtil.getValues(res.get("state") + ""))) {
					FDToastUtil.show(TreatDoctorActivity.this,
							"系统错误,请稍后重试");
					// Undoes onLoadMore's increment so the same page is asked for next time; the
					// guard keeps the cursor at 1 or above.
					if (current_page > 1) current_page--;
				}
				break;
			case 2003:
				if (current_page > 1) current_page--;
				break;

			default:
				break;
			}
		};
	};

	// 获取我的就诊医生的接口
	private void getTreatDoctor() {

		getData();

		// Keys and values are paired by index, so both arrays must keep the same order.
		String[] keys = { "client_key", "device_id",
				"token", "account", "user_id", "current_page", "page_number" };
		String[] values = { "YOUR_CLIENT_KEY", device_id, token,
				account, user_id, current_page + "", page_number + "" };

		NetManagement.getNetManagement(this).getJson(mhandler, keys, values,
				Interfaces.getUserCaseList, null);
	}

	// 获取本地保存的用户各项参数
	private void getData() {
		// Credentials are read again before every request, so values stored by a new login apply
		// to the next page.
		device_id = FDOtherUtil.getUUID(this);

		token = FDSharedPreferencesUtil.get(TreatDoctorActivity.this,
				"CalreTo", "tokens");
		account = FDSharedPreferencesUtil.get(TreatDoctorActivity.this,
				"CalreTo", "input_num");
		user_id = FDSharedPreferencesUtil.get(TreatDoctorActivity.this,
				"CalreTo", "member_ids");
	}

	@Override
	public void onRefresh() {
		xlv_treat_doctor.stopLoadMore();
		xlv_treat_doctor.stopRefresh();
		// Resetting to page 1 and clearing the rows before requesting makes the reply replace the
		// list instead of extending it.
		current_page = 1;

		list.clear();
		adapter.notifyDataSetChanged();
		getTreatDoctor();

	}

	@Override
	public void onLoadMore() {
		current_page++;
		getTreatDoctor();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, LookDetailActivity.class);
		// The tap position is one above the list index, e.g. position 1 reads list.get(0).
		String medical_record_id = DataUtils.getString(list.get(position - 1),
				"medical_record_id").toString().trim();
		intent.putExtra("medical_record_id", medical_record_id);
		startActivity(intent);
	}

}

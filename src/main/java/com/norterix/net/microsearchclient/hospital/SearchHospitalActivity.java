/*
 * Searches hospitals by a typed keyword, shows the results in a paged grid, and charges a keyword
 * click when a paid result is opened. A search tap, a header pull and a footer pull each set page
 * and tag and then call getSearchHos. getSearchHos reads the stored city and login values and
 * posts the request. handler then fills or replaces the shared arrayList that HospitalAdapter
 * shows. Tapping a grid item may first call getKeywordPay, whose reply goes to payHandler, and
 * then opens HospitalDetailActivity.
 */
package com.norterix.net.microsearchclient.hospital;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DisplayMetricsUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HospitalAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PsdnIPUtil;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索（普通匹配词）
 * 
 */
@SuppressLint("HandlerLeak") public class SearchHospitalActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private TextView custom_et_search;
	/**
	 * Backing list shared with the adapter by reference; it is cleared or extended in place and
	 * followed by notifyDataSetChanged, and it is never reassigned.
	 */
	private final ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	private String subject_id, member_id, token, device_id, admin_id, keyword_id;
	/**
	 * Zero-based page index sent to the server as text; reset to 0 for a new search or header
	 * refresh and incremented by each footer refresh.
	 */
	private int page = 0;
	private final String count_per_page = "12";
	private PullToRefreshView pullToRefreshView;
	private EditText et_search;
	private HospitalAdapter adapter;
	/**
	 * Page count from the last successful reply; handler only appends a page whose index is below
	 * it.
	 */
	private int total_page;
	private GridView gridView;
	private String et_message;
	private String region_id;
	private DBManager dbManager;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a press starts the check, so the keyboard is hidden when a touch begins outside the
		// focused input; the event is still dispatched normally afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (DisplayMetricsUtil.isShouldHideInput(v, ev)) {
				DisplayMetricsUtil.hideInputMethod(this, v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_search);
		initView();
	}

	@Override protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		application.setTitleNo(this, R.string.custom＿search);
	}

	public void initView() {
		dbManager = new DBManager(this);
		// Blanks the stored city_name each time this screen is built.
		FDSharedPreferencesUtil.save(this, "CalreTo", "city_name", "");
		// 获取科室分类
		subject_id = getIntent().getStringExtra("subject_id");
		custom_et_search = (TextView) findViewById(R.id.custom_et_search);
		custom_et_search.setOnClickListener(this);// 查询
		et_search = (EditText) findViewById(R.id.et_search);// 关键字
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		gridView = (GridView) findViewById(R.id.customsearch_listview);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		adapter = new HospitalAdapter(this, arrayList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * 获取搜索医院列表
	 */
	public void getSearchHos() {
		// The province name is the text before the first occurrence of the marker character in the
		// stored location; if the marker is absent, name stays empty and the empty string is what
		// gets looked up.
		String nameStr = FDSharedPreferencesUtil.get(this, "CalreTo", "loc_city");
		String name = "";
		if (nameStr.contains("省")) {
			String[] names = nameStr.split("省");
			name = names[0];
		}
		region_id = dbManager.getRovinceRovinceIdByID(name);
		et_message = et_search.getText().toString();
		String[] keys = { "client_key", "device_id", "token", "member_id", "subject_id", "province_id", "msg", "page",
				"count_per_page" };
		// getLoad must run before values is built because it fills device_id, token, member_id and
		// subject_id; subject_id here becomes the stored items_id, replacing the intent extra read
		// in initView.
		getLoad();
		// Values pair with keys by position, so both arrays must keep the same order and length;
		// page is turned into its decimal text.
		String[] values = { "YOUR_CLIENT_KEY", device_id, token, member_id, subject_id, region_id, et_message, page
				+ "", count_per_page };
		NetManagement.getNetManagement(this).getJson(handler, keys, values, Interfaces.KEYWORD_HOSPITAL_SORT, null);
	}

	public void getLoad() {
		// 设备编号
		device_id = FDOtherUtil.getUUID(this);
		// 用户登录成功标记
		token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
		// 用户id号
		member_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
		// 查询医院的分类id
		subject_id = FDSharedPreferencesUtil.get(this, "CalreTo", "items_id");
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.custom_et_search:// 搜索
				et_message = et_search.getText().toString().trim();
				// Only empty or blank input is stopped here; getSearchHos reads the field again
				// without trimming.
				if (("").equals(et_message)) {
					FDToastUtil.show(this, R.string.et_hint_content);
					return;
				}
				// A new search restarts at page 0 and replaces the current list.
				page = 0;
				tag = "0";
				getSearchHos();
				KeyBoardUtils.closeKeybord(et_search, this);
				break;
			case R.id.back_no_iv:
				KeyBoardUtils.closeKeybord(et_search, this);
				break;

		}
	}

	// 关键词点击扣费
	public void getKeywordPay() {
		try {
			String nameStr = FDSharedPreferencesUtil.get(this, "CalreTo", "loc_city");
			String name = "";
			if (nameStr.contains("省")) {
				String[] names = nameStr.split("省");
				name = names[0];
			}
			region_id = dbManager.getRovinceRovinceIdByID(name);
			String[] keys = { "client_key", "device_id", "token", "member_id", "subject_id", "admin_id", "IP",
					"province_id", "keyword_id" };
			getLoad();
			// Sends the admin_id and keyword_id set by onItemClick plus the device IP; the reply
			// string goes to payHandler.
			String[] values = { "YOUR_CLIENT_KEY", device_id, token, member_id, subject_id, admin_id,
					PsdnIPUtil.getPsdnIp(), region_id, keyword_id };
			NetManagement.getNetManagement(this).getString(payHandler, keys, values,
					Interfaces.KEYWORD_HOSPITAL_USER_CLICK_PAY, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 跳转到医院详情
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			// Charging happens only for a row whose is_pay is 1 and whose admin_id is not empty; a
			// missing key makes toString throw, which the catch below only logs, so no navigation
			// happens.
			if ("1".equals(arrayList.get(arg2).get("is_pay").toString())
					&& arrayList.get(arg2).get("key_id").toString() != null
					&& !"".equals(arrayList.get(arg2).get("admin_id").toString())
					&& !"".equals(arrayList.get(arg2).get("admin_id").toString())) {
				admin_id = arrayList.get(arg2).get("admin_id").toString();
				keyword_id = arrayList.get(arg2).get("key_id").toString();
				getKeywordPay();
			}
			Intent intent = new Intent(this, HospitalDetailActivity.class);
			// hospital_id is passed as a long read through DataUtils.
			intent.putExtra("hospital_id", DataUtils.getLong(arrayList.get(arg2), "hospital_id"));

			startActivity(intent);// 跳转
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {

			@Override public void run() {
				// Runs a second after the pull; page is raised before the request, and reaching
				// total_page shows the all-loaded toast, e.g. with total_page 3 the pull to page 3
				// shows it and handler adds nothing.
				page++;
				tag = "1";
				getSearchHos();
				pullToRefreshView.onHeaderRefreshComplete();
				if (total_page <= page) {
					FDToastUtil.show(SearchHospitalActivity.this, R.string.loading_all_over);
				}
			}
		}, 1000);
	}

	@Override public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {

			@Override public void run() {
				pullToRefreshView.setRefreshTime("刚刚");
				page = 0;
				tag = "0";
				getSearchHos();
				// This runs before the reply arrives, so the grid keeps the old rows until handler
				// replaces them.
				adapter.notifyDataSetChanged();
				pullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@SuppressLint("HandlerLeak") private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked") @Override public void handleMessage(Message msg) {
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// Both refresh indicators are stopped for every message, whichever pull started the
			// request.
			pullToRefreshView.onFooterRefreshComplete();
			pullToRefreshView.onHeaderRefreshComplete();
			switch (msg.what) {
				// Only what 2002 is handled; any other code leaves the list as it is.
				case 2002:
					if ("10001".equals(StringUtil.getValues("" + res.get("state")))) {
						try {
							// A total_page that is not an Integer throws ClassCastException, which
							// the catch below logs, leaving the list unchanged.
							total_page = (Integer) res.get("total_page");
							ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res
									.get("list");
							if (hashMaps == null) {
								FDToastUtil.show(SearchHospitalActivity.this, R.string.no_keyword_data);
								arrayList.clear();
								adapter.notifyDataSetChanged();
							}
							if (null != hashMaps) {

								// tag 0 replaces the rows with this page, tag 1 appends it.
								if ((tag).equals("0")) {
									arrayList.clear();
								}
								// Stops appending past the last page: page must be at most
								// total_page - 1, e.g. total_page 3 accepts pages 0 to 2.
								if ((total_page - 1 >= page)) {
									arrayList.addAll(hashMaps);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ("-10001".equals(StringUtil.getValues("" + res.get("state")))) {
					} else if ("-10002".equals(StringUtil.getValues("" + res.get("state")))) {// 重新登录
						// A -10002 state sends the user to LoginActivity and closes this screen.
						FDToastUtil.show(SearchHospitalActivity.this, R.string.relogin);
						startActivity(new Intent(SearchHospitalActivity.this, LoginActivity.class));
						SearchHospitalActivity.this.finish();
					} else if ("-10004".equals(StringUtil.getValues("" + res.get("state")))) {
						FDToastUtil.show(SearchHospitalActivity.this, R.string.server_not_available);
					}
					break;
			}

		}
	};
	/**
	 * Set to 0 for a fresh search or header refresh and to 1 for a footer refresh before
	 * getSearchHos runs; handler reads it when the reply arrives.
	 */
	String tag = "0";
	Handler payHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			// The reply is a raw string whose state is read through StringUtil.getValues; this
			// handler only logs or shows prompts and never touches the list.
			String result = (String) msg.obj;
			switch (msg.what) {
				case 2002:
					try {
						if ("10001".equals(StringUtil.getValues(result))) {
							System.out.println("扣费成功");
						} else if ("-10001".equals(StringUtil.getValues(result))) {
						} else if ("-10002".equals(StringUtil.getValues(result))) {// 重新登录
							// Unlike handler, this path opens LoginActivity without finishing the
							// current activity.
							FDToastUtil.show(SearchHospitalActivity.this, R.string.relogin);
							startActivity(new Intent(SearchHospitalActivity.this, LoginActivity.class));
						} else if ("-10004".equals(StringUtil.getValues(result))) {
							FDToastUtil.show(SearchHospitalActivity.this, R.string.server_not_available);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};
}

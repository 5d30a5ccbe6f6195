/*
 * Runs a paged product search that is filtered by keyword and city and sorted by price. The query
 * lives in fields: search_key, region_id, price_sort, page and tag. Each trigger (search key,
 * search icon, price toggle, refresh, resume) resets page and tag, then calls
 * searchProductListData. That call sends the query through NetManagement with mHandler as the
 * receiver. mHandler stops the list spinners, turns load-more on or off from total_page, and then
 * either replaces or extends the shared list behind the adapter. The city comes from
 * ActivitySelectCity, whose result is applied in onActivityResult and searched by the onResume
 * that follows.
 */
package com.norterix.net.calreto.vsunshop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HospitalProductAdapter;
import com.norterix.net.microsearchclient.base.BaseActivity;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.vsuncircle.selectcity.ActivitySelectCity;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchProjectActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener, TextWatcher, TextView.OnEditorActionListener {

	private TextView tv_cancel;
	private Button btn_delete;
	private EditText et_message;
	private ImageView iv_search;
	private RelativeLayout rl_city;
	private RelativeLayout rl_price;
	private TextView tv_icon_city;
	private TextView tv_icon_price;
	private TextView tv_city;
	private TextView tv_price;
	private XListView xlv_search_project;
	/**
	 * total_page is taken from each successful response; page counts from 0 and is the page number
	 * sent with the request.
	 */
	private int total_page;
	private int page;
    /**
     * tag "0" makes the next response replace the list, and tag "1" makes it append, as only
     * onLoadMore does.
     */
    private String tag = "0";
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private HospitalProductAdapter adapter;
	private DBManager dbManager = null;
	private String region_id;
	private final String lngCityName = "";
	private String search_key = "";
    /**
     * price_sort alternates between "1" and "2" each time the price bar is tapped.
     */
    private String price_sort = "1";
    final private int count_per_page = 10;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_search_project);
		this.initView();
		this.initData();
	}

	private void initView() {

		// dbManager is created here before initData runs, because getCityId in initData queries
		// it.
		dbManager = new DBManager(this);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		et_message = (EditText) findViewById(R.id.et_message);
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		rl_price = (RelativeLayout) findViewById(R.id.rl_price);

		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_price = (TextView) findViewById(R.id.tv_price);

		tv_icon_city = (TextView) findViewById(R.id.tv_icon_city);
		tv_icon_price = (TextView) findViewById(R.id.tv_icon_price);

		xlv_search_project = (XListView) findViewById(R.id.xlv_search_project);
		// Load-more starts off and is only enabled once a response reports further pages.
		xlv_search_project.setPullLoadEnable(false);
		xlv_search_project.setPullRefreshEnable(true);
		xlv_search_project.setXListViewListener(this);
		// The adapter shares the list instance, so mHandler changes list in place and then
		// notifies the adapter.
		adapter = new HospitalProductAdapter(this, list);
		xlv_search_project.setAdapter(adapter);
		xlv_search_project.setOnItemClickListener(this);

		et_message.setOnEditorActionListener(this);
		et_message.addTextChangedListener(this);
		tv_cancel.setOnClickListener(this);
		rl_city.setOnClickListener(this);
		rl_price.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	private void initData() {

		// When no city name is stored, the city view shows a fixed label instead, and region_id
		// comes from the same (possibly empty) name.
		String cityName = this.getCityName();
		if ("".equals(cityName))
			cityName = "全部城市";
		region_id = this.getCityId();
		tv_city.setText(cityName);
	}

	protected void onResume() {
		super.onResume();
		// Every resume reruns the search from the first page, so rows already loaded are replaced
		// rather than appended again.
		page = 0;
		tag = "0";
		searchProductListData();
	}

	protected void onStop() {
		super.onStop();
		KeyBoardUtils.closeKeybord(et_message, this);
	}

	/**
	 * 获得城市Id
	 */
	private String getCityId() {
		String city_id = "";
		String name = this.getCityName();
		try {
			// Any lookup failure is logged and leaves the id empty.
			city_id = dbManager.getCityId(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return city_id;
	}

	/**
	 * 获得城市名字
	 */
	private String getCityName() {
		String name = "";
		try {
			// Only a stored name that contains 市 yields a result, cut at the first 市; a name
			// without it, or any exception, gives an empty string.
			String cityName = FDSharedPreferencesUtil.get(this, "CalreTo", "loc_cityName");
			if (cityName.contains("市"))
				name = cityName.split("市")[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
     * 获取项目数据
     *
     */
    private void searchProductListData() {
        // keys and values are paired by index; for example, page 2 is sent as "2" with
        // count_per_page "10".
        String[] keys = new String[]{"client_key", "search_key", "region_id", "price_sort", "page","count_per_page"};
        String[] values = new String[]{"YOUR_CLIENT_KEY", search_key, region_id, price_sort, page + "", count_per_page + ""};
        // The reply is delivered to mHandler, which tells success (2002) from failure (2003).
        NetManagement.getNetManagement((this)).getJson(mHandler, keys, values, Interfaces.mall_search_product_list, null);
    }

	/**
	 * 接收返回城市参数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode, not requestCode: the city picker returns 99.
		switch (resultCode) {
			case 99:// 返回城市Name
				try {
					tv_icon_city.setBackgroundResource(R.drawable.home_icon_shop_city_sele);
					// The state is reset here but no search runs; onResume, which follows the
					// return from the picker, reruns the query with the new region_id.
					tag = "0";
					page = 0;
					String lngCityName = data.getStringExtra("lngCityName");
					// An empty name only changes the label shown; the preference below saves the
					// raw extra as it was returned.
					if ("".equals(lngCityName))
						lngCityName = "不限";
					tv_city.setText(lngCityName);
					region_id = data.getStringExtra("cityid");
					FDSharedPreferencesUtil.save(this, "CalreTo", "lngCityName", data.getStringExtra("lngCityName"));
					// A missing city id becomes empty, so an empty region is sent and stored
					// instead of null.
					if (region_id == null)
						region_id = "";
					FDSharedPreferencesUtil.save(this, "CalreTo", "lngCityId", region_id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				finish();
				break;
			case R.id.iv_search:
				search_key = et_message.getText().toString().trim();
				KeyBoardUtils.closeKeybord(et_message, this);
				tag = "0";
				page = 0;
				searchProductListData();
				break;
			case R.id.btn_delete:
				et_message.setText("");
				break;
			case R.id.rl_city:
				tv_icon_city.setBackgroundResource(R.drawable.home_icon_shop_city_normal);
				// The request code 999 is not checked on return; only the result code matters.
				startActivityForResult(new Intent(this, ActivitySelectCity.class), 999);
				break;
			case R.id.rl_price:
                // The first tap switches from "1" to "2" and shows the descending label, and the
                // next tap switches back; either way the search restarts at page 0.
                if ("1".equals(price_sort)) {
                    tv_icon_price.setBackgroundResource(R.drawable.home_icon_shop_city_normal);
                    price_sort = "2";
                    tv_price.setText(getResources().getString(R.string.text_price_desc));
                } else {
                    tv_icon_price.setBackgroundResource(R.drawable.home_icon_shop_city_sele);
                    tv_price.setText(getResources().getString(R.string.text_price_sort));
                    price_sort = "1";
                }
                tag = "0";
                page = 0;
                searchProductListData();
				break;
		}
	}

	@Override
	public void onRefresh() {
		xlv_search_project.setRefreshTime("刚刚");
		page = 0;
		tag = "0";
		searchProductListData();
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page and sets tag "1" so the response is appended; a failure rolls
		// page back in mHandler.
		page++;
		tag = "1";
		searchProductListData();
	}

	/**
	 * 事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ProjectDetailsActivity.class);
		// The clicked position is offset by one from the index into list.
		String product_id = DataUtils.getString(list.get(position - 1), "product_id");
		intent.putExtra("product_id", product_id);
		startActivity(intent);
	}

	/**
	 * 搜索键实现监听
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
			/**
			 * 搜索
			 */
			case EditorInfo.IME_ACTION_SEARCH:
				search_key = et_message.getText().toString().trim();
				KeyBoardUtils.closeKeybord(et_message, this);
				tag = "0";
				page = 0;
				searchProductListData();
				break;
		}
		// Returning true consumes every editor action, not only search.
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// search_key follows every edit, so refresh, load-more and price sorting use the typed
		// text even when search was never pressed.
		search_key = et_message.getText().toString().trim();
		// Non-blank text shows the delete and search buttons in place of cancel, and blank text
		// does the reverse.
		if (!"".equals(s.toString().trim())) {
			btn_delete.setVisibility(View.VISIBLE);
			iv_search.setVisibility(View.VISIBLE);
			tv_cancel.setVisibility(View.GONE);
		} else {
			btn_delete.setVisibility(View.GONE);
			iv_search.setVisibility(View.GONE);
			tv_cancel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 处理返回的信息
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2002:
					// Both spinners stop on any reply, whatever its state.
					xlv_search_project.stopLoadMore();
					xlv_search_project.stopRefresh();
					HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
					String stateStr = DataUtils.getString(hashMap, "state");
					if (stateStr.equals("10001")) {
						total_page = Integer.parseInt(DataUtils.getString(hashMap, "total_page"));
						// Load-more stays on only while pages remain after the current one; with
						// total_page 3, page 1 enables it (2 > 1) and page 2 disables it.
						if (total_page - 1 > page) {
							xlv_search_project.setPullLoadEnable(true);
						} else {
							xlv_search_project.setPullLoadEnable(false);
						}
						try {
							@SuppressWarnings("unchecked")
							ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap
									.get("list");

							// On a fresh search the old rows are cleared before the new ones are
							// added, so results never mix two queries.
							if ("0".equals(tag)) {
								list.clear();
								adapter.notifyDataSetChanged();
							}

							if (dataList != null && !"".equals(dataList)) {
								list.addAll(dataList);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
							adapter.notifyDataSetChanged();
						}
					} else if (stateStr.equals("-10001")) {
					} else if (stateStr.equals("-10002")) {
						// A state of -10002 shows a re-login message and opens LoginActivity.
						FDToastUtil.show(SearchProjectActivity.this, R.string.relogin);
						startActivity(new Intent(SearchProjectActivity.this, LoginActivity.class));
					} else if (stateStr.equals("-10003")) {
						// A state of -10003 empties the list and stops load-more, so no stale rows
						// stay under the message.
						Toast.makeText(SearchProjectActivity.this,
								getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
						xlv_search_project.setPullLoadEnable(false);
						list.clear();
						adapter.notifyDataSetChanged();
					}
					break;
				// 2003 stops the spinners. A failed load-more rolls page back, so the next attempt
				// requests the same page again.
				case 2003:
					xlv_search_project.stopLoadMore();
					xlv_search_project.stopRefresh();
					if ("1".equals(tag) && page > 0)
						page--;
					break;
			}
		}
	};
}

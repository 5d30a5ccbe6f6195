/*
 * Shows a pageable, searchable list of drugs for one category name taken from the starting intent,
 * and opens a detail screen when a row is tapped. Every request goes through getDrugList, which
 * posts the search text, the page and the filter codes held in the static Constant fields.
 * callBack2 then either replaces or appends the rows, depending on tag. Typing, pull-to-refresh
 * and the ShowDrugPop filter all reset page to 0 and tag to "0" before requesting, while load-more
 * increments page and sets tag to "2". onDestroy clears the shared filter state so the next visit
 * starts unfiltered.
 */
package com.norterix.net.calreto.drugs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.calreto.drugs.bean.DrugsDtl;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.DrugsAdapter;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 症状列表
 */
@ContentView(R.layout.activity_drug_symptom)
public class DrugSymptomActivity extends Activity implements TextWatcher, XListView.IXListViewListener {
	@ViewInject(R.id.list_search)
	private XListView list_search;
	private DrugsAdapter adapter;
	private Context context;
	@ViewInject(R.id.iv_cancle)
	private ImageView iv_cancle;
	private String client_key, type, drugstore_id;
	public String drug_category, drug_type;
	/**
	 * page is the zero-based page sent to the server, and count_per_page is fixed at 10 in
	 * getData.
	 */
	int page, count_per_page;
	@ViewInject(R.id.et_message)
	private EditText et_message;
	@ViewInject(R.id.tv_back_public_title)
	private TextView tv_back_public_title;
	@ViewInject(R.id.show_win)
	ImageView show_win;
	ShowDrugPop drugPop;
	/**
	 * data is handed to DrugsAdapter once in init and afterwards is only cleared or extended in
	 * place.
	 */
	public List<DrugsDtl> data = new ArrayList<DrugsDtl>();
	public String category_name = "";
	/**
	 * Under "0" the next successful response replaces data, and under "2" it is appended as a
	 * further page. onSuccess and onFailure both branch on this value.
	 */
	private String tag = "0";
	/**
	 * Holds the trimmed search text sent as the "msg" parameter. It is updated on each text change
	 * and by the clear button.
	 */
	String msg = "";
	int current_page;
	private String total_page, user_id, token, device_id, category_tiny_id;
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		BaseApplication.aList.add(this);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The filter codes are static and shared with ShowDrugPop, so they are cleared to start
		// each visit unfiltered.
		Constant.drug_category = "";
		Constant.drug_type = "";
		httpUtils = new HttpUtils();
		// getData must run before the getDrugList call at the end of init, because it sets
		// client_key, type, page and count_per_page for the request.
		getData();
		context = this;
		et_message.addTextChangedListener(this);
		adapter = new DrugsAdapter(context, data);
		list_search.setAdapter(adapter);
		// Load-more starts disabled. callBack2 turns it on only when more pages remain.
		list_search.setPullLoadEnable(false);
		list_search.setPullRefreshEnable(true);
		list_search.setXListViewListener(this);
		list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(context, DrugDetailsActivity.class);
				// position is shifted down by one before indexing adapter.list. A null or empty
				// drug id is passed on as an empty string.
				String code = ((DrugsDtl) adapter.list.get(position - 1)).getYp_drug_id();
				if (TextUtils.isEmpty(code)) {
					code = "";
				}
				intent.putExtra("vsun_drug_id", code);
				startActivity(intent);
			}

		});

		// The first load uses page 0 with tag "0", so the list is filled from scratch.
		getDrugList();
	}

	/**
	 * 获取界面跳转数据
	 */
	private void getData() {
		client_key = "YOUR_CLIENT_KEY";
		type = Constant.DRUG_TYPE;
		drugstore_id = "";
		category_name = getIntent().getStringExtra("category_name");
		drug_category = "";
		drug_type = "";
		page = 0;
		count_per_page = 10;
		tv_back_public_title.setText(category_name);
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	@OnClick({ R.id.iv_back_public_title, R.id.show_win, R.id.iv_cancle })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_public_title:
			finish();
			break;
		case R.id.show_win:
			// The popup is anchored at the top-right of the window. It sits 10dp in from the right
			// edge and 50dp plus the status bar height down from the top.
			int y = PixelUtil.dp2px(50, this) + PixelUtil.getStatusBarHeight(this);
			int x = PixelUtil.dp2px(10, this);
			drugPop = new ShowDrugPop(DrugSymptomActivity.this, show_win);
			drugPop.showAtLocation(getWindow().getDecorView(), Gravity.RIGHT | Gravity.TOP, x, y);
			// The highlighted icon is switched back by ShowDrugPop's dismiss listener.
			show_win.setImageResource(R.drawable.show_win_lignt);
			break;
		case R.id.iv_cancle:
			// When the field was non-empty, clearing it also fires onTextChanged, which reloads
			// page 0.
			et_message.setText("");
			msg = "";
			break;
		default:
			break;
		}
	}

	/**
	 * 获取数据列表
	 */
	public void getDrugList() {
		// The request is built from the fields at send time. However, callBack2 reads page and tag
		// when the response arrives, so later changes to them affect how that response is handled.
		RequestParams params = new RequestParams();
		params.addBodyParameter("client_key", client_key);
		params.addBodyParameter("type", type);
		params.addBodyParameter("msg", msg);
		params.addBodyParameter("drugstore_id", drugstore_id);
		params.addBodyParameter("category_tiny_name", category_name);
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("count_per_page", String.valueOf(count_per_page));
		params.addBodyParameter("drug_category", Constant.drug_category);
		params.addBodyParameter("drug_type", Constant.drug_type);
		httpUtils.send(HttpRequest.HttpMethod.POST, Interfaces.getDrugLibraryList, params, callBack2);
	}

	private final RequestCallBack<String> callBack2 = new RequestCallBack<String>() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String str = responseInfo.result;
			LogUtils.d(str);
			JSONObject obj = JSON.parseObject(str);
			String state = obj.getString("state");
			// A state counts as success when it contains "10001" but not "-10001". For example,
			// "10001" passes, while "-10001" and "-10002" fall to the else branch.
			if (state.contains("10001") && !state.contains("-10001")) {
				try {
					// Any parse failure, including a missing or non-numeric total_page, is caught
					// before data is touched, which leaves the list unchanged.
					List<DrugsDtl> mmList = JSON.parseArray(obj.getString("druglibrary_list"), DrugsDtl.class);
					total_page = obj.getString("total_page");
					// current_page is one-based. With page 0 and total_page "3", current_page is 1
					// and load-more stays on. On page 2 it becomes 3, and load-more is turned off.
					current_page = page + 1;
					if (current_page < Integer.parseInt(total_page))
						list_search.setPullLoadEnable(true);
					else {
						list_search.setPullLoadEnable(false);
						if (tag.equals("2"))
							FDToastUtil.show(context, "已经最后一页了");
					}
					// For a fresh search the old rows are dropped only here, so they stay visible
					// until the new response arrives.
					if (tag.equals("0")) {
						data.clear();
						adapter.notifyDataSetChanged();
					}
					data.addAll(mmList);
					adapter.notifyDataSetChanged();
					Date date = new Date();
					SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
					String update_tiem = format.format(date);
					// The time of this load is stored, and onRefresh later shows it as the last
					// refresh time.
					FDSharedPreferencesUtil.save(context, "CalreTo", "drug_search_time", update_tiem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if ("-10001".equals(state)) {
					LogUtils.d("参数不完整");
				} else if ("-10002".equals(state)) {
					LogUtils.d("令牌验证失败");
				} else if ("-10003".equals(state)) {
					// For "-10003" the list is emptied and load-more is disabled, so no further
					// page can be requested.
					data.clear();
					list_search.setPullLoadEnable(false);
					FDToastUtil.show(DrugSymptomActivity.this, "没有数据");
					adapter.notifyDataSetChanged();
					LogUtils.d("读取所有电子报告数据失败");
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String errorMsg) {
			FDToastUtil.show(DrugSymptomActivity.this, "没有网络，请稍后重试");
			list_search.stopLoadMore();
			// Only a failed load-more rolls page back, so the next pull asks for the same page
			// again.
			if (tag.equals("2"))
				page--;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared filter codes and every checkbox flag, so ShowDrugPop opens unchecked
		// next time.
		Constant.drug_category = "";
		Constant.drug_type = "";
		for (int i = 0; i < BaseApplication.drugs_check.length; i++) {
			BaseApplication.drugs_check[i] = false;
		}
	}

	@Override
	public void onRefresh() {
		// Rows are cleared immediately and the refresh spinner is stopped before the request is
		// sent. callBack2 refills the list later.
		data.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		tag = "0";
		String update_tiem = FDSharedPreferencesUtil.get(context, "CalreTo", "drug_search_time");
		list_search.setRefreshTime(update_tiem);
		list_search.stopRefresh();
		list_search.stopLoadMore();
		getDrugList();
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the request is sent, and onFailure undoes this if the request
		// fails.
		page++;
		tag = "2";
		getDrugList();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke sends a new request with the trimmed text, from the first page.
		msg = et_message.getText().toString().trim();
		page = 0;
		tag = "0";
		// The clear icon is visible only while the field holds non-blank text.
		if (!TextUtils.isEmpty(s.toString().trim())) {
			iv_cancle.setVisibility(View.VISIBLE);
		} else {
			iv_cancle.setVisibility(View.GONE);
		}
		getDrugList();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}

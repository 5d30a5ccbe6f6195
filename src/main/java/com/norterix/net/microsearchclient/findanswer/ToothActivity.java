/*
 * Shows a paged list of answers for the tag passed in the intent's "num" extra. onCreate requests
 * page 0 through NetManagement, and the reply reaches the handler as message 2002. On state 10001
 * the handler either replaces the list and builds a new adapter, or appends rows when onLoadMore
 * has set lodaNum. page, total_page and lodaNum are shared between onLoadMore and the handler, so
 * lodaNum must be set before getAnswer is called for a further page.
 */
package com.norterix.net.microsearchclient.findanswer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ToothAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ToothActivity extends Activity implements XListView.IXListViewListener {
	XListView mLvTooth;
	String intentNum = "";
	ToothAdapter toothAdapter;
	Intent intent;
	NetManagement netManagement;
	ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// The reply map supplies "state", "total_page" and "list". The load-more footer is
			// stopped on every message, whatever its state.
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			mLvTooth.stopLoadMore();
			switch (msg.what) {
			case 2002:
				if ("10001".equals(StringUtil.getValues(""
						+ res.get("state")))) {
					total_page = (Integer) res.get("total_page");
					ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) res
							.get("list");
					// Append mode adds rows to the list the adapter already holds, then clears the
					// flag so a later plain reply replaces the list.
					if (lodaNum) {
						for (int i = 0; i < list.size(); i++) {
							HashMap<String, Object> hashMap = list.get(i);
							arrayList.add(hashMap);
						}
						lodaNum = false;
					} else {
						// Replace mode turns a missing list into an empty one. Fewer than 20 rows
						// (count_per_page) means no further page, so pull-to-load is disabled.
						arrayList = list == null ? new ArrayList<HashMap<String, Object>>()
								: list;
						toothAdapter = new ToothAdapter(ToothActivity.this,
								arrayList);
						mLvTooth.setAdapter(toothAdapter);
						if (arrayList.size() < 20) {
							mLvTooth.setPullLoadEnable(false);
						}
					}
					toothAdapter.notifyDataSetChanged();
				} else if ("-10001".equals(StringUtil
						.getValues("" + res.get("state")))) {
					FDToastUtil.show(ToothActivity.this, "系统错误,请稍后重试");
				} else if ("-10002".equals(StringUtil
						.getValues("" + res.get("state")))) {
					FDToastUtil.show(ToothActivity.this, R.string.relogin);
					// Opening LoginActivity and then finishing removes this screen, so going back
					// does not return to it.
					Intent intent = new Intent(ToothActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else if ("-10004".equals(StringUtil
						.getValues("" + res.get("state")))) {
					FDToastUtil.show(ToothActivity.this, "系统错误,请稍后重试");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tooth);
		intent = getIntent();
		intentNum = intent.getStringExtra("num");
		netManagement = NetManagement.getNetManagement(this);
		initView();
		getAnswer();
	}

	private void initView() {
		mLvTooth = (XListView) findViewById(R.id.lv_tooth);
		mLvTooth.setDividerHeight(0);
		mLvTooth.setXListViewListener(this);
		// Only loading more is enabled, since onRefresh does nothing.
		mLvTooth.setPullRefreshEnable(false);
		mLvTooth.setPullLoadEnable(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication baseApplication = (BaseApplication) this
				.getApplication();
		Boolean b = true;
		baseApplication.setTitle(this, FDSharedPreferencesUtil.get(this,
				"CalreTo", "answer"), null, b);
	}

	/**
	 * Zero-based page index, advanced only by onLoadMore.
	 */
	int page = 0;
	String count_per_page = "20";

	public void getAnswer() {
		String p = page + "";
		// Keys and values are parallel arrays, so their order must match.
		String[] key = { "client_key", "tag", "page", "count_per_page" };
		String[] values = { "YOUR_CLIENT_KEY", intentNum, p,
				count_per_page };
		netManagement.getJson(handler, key, values, Interfaces.search_answer,
				"正在获取");
	}

	@Override
	public void onRefresh() {
	}

	int total_page;
	boolean lodaNum = false;

	@Override
	public void onLoadMore() {
		lodaNum = true;
		// Pages are zero-based. The next page is requested only while the last response reports
		// pages beyond the current one; otherwise the load-more footer is stopped.
		if (page < total_page - 1) {
			page++;
			getAnswer();
			// Example: with total_page 3, a load at page 1 requests page 2 and disables
			// pull-to-load because it is the last page. The toast appears when the request is
			// sent, not when its reply arrives.
			if (total_page - 1 == page) {
				FDToastUtil.show(this, "全部加载完毕!");
				mLvTooth.setPullLoadEnable(false);
			}
		} else {
			lodaNum = false;
			mLvTooth.stopLoadMore();
		}
	}
}

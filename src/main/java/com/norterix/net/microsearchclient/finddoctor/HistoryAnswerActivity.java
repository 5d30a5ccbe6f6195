/*
 * Lists a doctor's earlier answers page by page, with load-more only. Pull refresh is disabled and
 * onRefresh is empty. initView takes a thumbnail string and a ReplyDetail parcel from the intent,
 * builds the adapter over arrayList and requests page 0. Each load-more raises page and sends a
 * new request. handlerJD records total_page, appends rows while page is within it, and handles the
 * login and server-error states.
 */
package com.norterix.net.microsearchclient.finddoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HistorcalAnswerAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAnswerActivity extends Activity implements
		XListView.IXListViewListener {
	private XListView mLvTooth;

	private Intent intent;

	private String doc_head_thumbnail;

	/**
	 * Page numbers start at 0. onLoadMore raises this, and nothing lowers it again.
	 */
	private int page = 0;
	private final String count_per_page = "20";
	private HistorcalAnswerAdapter hisAnsAdapter;
	/**
	 * Shared with the adapter and only appended to.
	 */
	private final ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	private ReplyDetail mDetail;
	/**
	 * Stays 0 until a reply includes total_page.
	 */
	private int total_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_histor_answer);
		initView();
	}

	private void initView() {
		intent = getIntent();
		doc_head_thumbnail = intent.getStringExtra("doc_head_thumbnail");
		// getJD reads mDetail, so the launching intent must carry a "detail" parcel.
		mDetail = (ReplyDetail) intent.getParcelableExtra("detail");
		mLvTooth = (XListView) findViewById(R.id.lv_tooth);
		hisAnsAdapter = new HistorcalAnswerAdapter(HistoryAnswerActivity.this,
				arrayList, doc_head_thumbnail, mDetail);
		mLvTooth.setAdapter(hisAnsAdapter);
		mLvTooth.setDividerHeight(0);
		mLvTooth.setXListViewListener(this);
		// Refresh is off, so onRefresh is never expected to be used.
		mLvTooth.setPullRefreshEnable(false);
		mLvTooth.setPullLoadEnable(true);
		getJD();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(this,R.string.history_answer);
	}

	private void getJD() {
		// doc_type is sent as "2". member_id comes from the "CalreTo" shared preferences.
		String[] keys = { "client_key",

		"doc_id", "member_id", "doc_type", "page", "count_per_page" };
		// Values line up with keys by position, so both arrays must be changed together.
		String[] values = {
				"ji9o3d6q",
				mDetail.docIdStr(),
				FDSharedPreferencesUtil.get(this, "CalreTo",
						"member_ids"), "2", page + "", count_per_page };
		NetManagement.getNetManagement(this).getJson(handlerJD, keys, values,
				Interfaces.get_doctor_answer, null);
	}

	@SuppressLint("HandlerLeak")
	private final Handler handlerJD = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The load-more indicator stops for every message, but only code 2002 is handled
			// further.
			mLvTooth.stopLoadMore();
			switch (msg.what) {

			case 2002:
				HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;

				// total_page is read as an Integer before the state is checked. A reply without it
				// keeps the last known value, and the list or error is still handled.
				if (res.get("total_page") != null) {
					total_page = (Integer) res.get("total_page");
				}
				if ("10001".equals(StringUtil
						.getValues(res.get("state") + ""))) {
					try {
						final ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res
								.get("list");

						if (hashMaps != null) {

							// With total_page 3, pages 0 to 2 append rows. At page 3, 3 - 1 < 3,
							// so the rows are not added and load-more turns off.
							if (total_page - 1 < page) {
								mLvTooth.setPullLoadEnable(false);
							} else {
								arrayList.addAll(hashMaps);
								mLvTooth.setPullLoadEnable(true);
							}
							// The adapter is notified even when no rows were added.
							hisAnsAdapter.notifyDataSetChanged();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if ("-10001".equals(StringUtil.getValues(res.get("state")+""))) {
				} else if ("-10002".equals(StringUtil.getValues(res.get("state")+""))) {
					FDToastUtil.show(HistoryAnswerActivity.this,
							R.string.relogin);
					Intent intent = new Intent(HistoryAnswerActivity.this,
							LoginActivity.class);
					startActivity(intent);
					// Finishing here means pressing back from the login screen does not return to
					// this list.
					finish();
				} else if ("-10004".equals(StringUtil.getValues(res.get("state")+""))) {
					FDToastUtil.show(HistoryAnswerActivity.this,
							R.string.server_error);
				}

				break;
			}
		}
	};

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		page++;
		getJD();
		// This check runs right after the request is sent, before any reply. With total_page 3,
		// the third load-more (page 3) shows the all-loaded toast and turns load-more off.
		if (total_page == page) {
			FDToastUtil.show(this, "全部加载完毕!");
			mLvTooth.setPullLoadEnable(false);
		}
	}
}

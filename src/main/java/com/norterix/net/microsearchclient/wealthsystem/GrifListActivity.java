/*
 * Lists gifts of one type in a grid, with pull-to-refresh and paged load-more. The fields page,
 * tag and list are shared between the calls. init and onRefresh set page to 0 and tag to "0", so
 * the reply replaces the list; onLoadMore increments page and sets tag to "2", so the reply is
 * appended. getGilfList posts the request with a page size of 10. Its callback updates total_page
 * and enables load-more only while pages remain. After a failed load-more it moves page back, so
 * the next attempt asks for the same page again.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briveto.net.fastdevelop.utils.FDDialogUtil;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.canrefresh.CanRefreshLayout;
import com.norterix.net.microsearchclient.canrefresh.StoreHouseRefreshView;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.wealthsystem.bean.Present;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

/**
 *礼品列表
 */
@ContentView(R.layout.activity_gilf_list)
public class GrifListActivity extends Activity implements
		CanRefreshLayout.OnRefreshListener, CanRefreshLayout.OnLoadMoreListener {
	@ViewInject(R.id.can_refresh_header)
	StoreHouseRefreshView can_refresh_header;
	@ViewInject(R.id.can_refresh_footer)
	StoreHouseRefreshView can_refresh_footer;
	Context context;
	@ViewInject(R.id.can_content_view)
	GridView gv;
	@ViewInject(R.id.tv_back_public_title)
	TextView tv_title;
	@ViewInject(R.id.refresh)
	CanRefreshLayout refresh;
	/**
	 * "0" makes the reply replace the list and "2" makes it append; no other value is ever set.
	 */
	String tag = "0";
	int total_page = 0;
	/**
	 * Zero-based page index sent to the server.
	 */
	int page = 0;
	PresentAdapter adapter;
	List<Present> list = new ArrayList<Present>();
	Dialog dialog;
	int present_type,count_per_page,current_page;//1:实物 2:虚拟 3:优惠券
	String client_key, device_id, token,user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		init();
		getGilfList();
	}


	@OnClick({ R.id.iv_back_public_title })
	public void onclick(View v) {
		switch (v.getId()) {
			case R.id.iv_back_public_title:
				finish();
				break;
		}
	}

	private void init() {
		page = 0;
		tag = "0";
		context = this;
		present_type = getIntent().getIntExtra("present_type",-1);
		if (present_type == 1) {
			tv_title.setText("实物礼品列表");
		} else if (present_type == 2) {
			tv_title.setText("虚拟礼品列表");
		} else if (present_type == 3) {
			tv_title.setText("优惠卷列表");
		}
		dialog = FDDialogUtil.create(context, "正在加载...", null, null, null, 1);
		adapter = new PresentAdapter(context, list);
		gv.setAdapter(adapter);
		can_refresh_header.initWithString("51VSUN REFRESH");
		can_refresh_footer.initWithString("51VSUN LOADMORE");
		refresh.setOnRefreshListener(this);
		refresh.setOnLoadMoreListener(this);
		refresh.setRefreshEnabled(true);

	}

	private void getGilfList() {
		try {
			count_per_page = 10;
			client_key = "YOUR_CLIENT_KEY";
			device_id = FDOtherUtil.getUUID(context);
			token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
			user_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
			// Every parameter is sent as a string; the first request sends page "0" and
			// count_per_page "10".
			OkHttpUtils.post().url(Interfaces.get_present_list)
					.addParams("client_key", client_key)
					.addParams("device_id", device_id)
					.addParams("token", token)
					.addParams("user_id", user_id)
					.addParams("present_type", present_type+"")
					.addParams("page", page+"")
					.addParams("count_per_page", count_per_page+"")
					.build()
					.execute(new StringCallback() {
						@Override
						public void onResponse(String arg0) {
							try {
								// The dialog and refresh indicator are stopped before parsing, so
								// they end even when parsing throws.
								dialog.dismiss();
								LogUtils.d(arg0);
								refresh.refreshComplete();
								JSONObject jsonObject = JSON
										.parseObject(arg0);
								String state = jsonObject
										.getString("state");
								if (state.equals("10001")) {
									total_page = jsonObject
											.getInteger("total_page");
									List<Present> mList = JSON.parseArray(
											jsonObject.getString("list"),Present.class);
									// current_page counts from 1; with total_page 3, pages 0 and 1
									// leave load-more on, and page 2 gives current_page 3 and
									// turns it off.
									current_page = page + 1;
									if (current_page < total_page) {
										refresh.setLoadMoreEnabled(true);
									} else {
										refresh.setLoadMoreEnabled(false);
										if (tag.equals("2"))
											FDToastUtil.show(context,
													"已经最后一页了");
									}
									// A fresh load clears old items first; for tag "2" the new
									// page is appended after the existing ones.
									if (tag.equals("0")) {
										list.clear();
										adapter.notifyDataSetChanged();
									}
									list.addAll(mList);
									adapter.notifyDataSetChanged();

									Date d1 = new Date();
									SimpleDateFormat df = new SimpleDateFormat(
											"MM-dd HH:mm:ss");
									String datestring = df.format(d1);
									// Stores the time of the last successful load, for example
									// "03-15 14:02:09", under "grif_list_time".
									FDSharedPreferencesUtil.save(context,"CalreTo","grif_list_time", datestring);
								} else if (state.equals("-10003")) {
									list.clear();
									adapter.notifyDataSetChanged();
								} else if (tag.equals("2")) {
									page -= 1;
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A parse failure during load-more also rolls page back, so a
								// later load-more asks for the same page.
								if (tag.equals("2"))
									page -= 1;
							}
						}

						@Override
						public void onError(Call arg0,
											Exception arg1) {
							FDToastUtil.show(context,
									"网络请求服务器超时");
							dialog.dismiss();
							refresh.refreshComplete();
							if (tag.equals("2"))
								page -= 1;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {
		// Advances to the next page and marks the request as an append.
		page += 1;
		tag = "2";
		getGilfList();
	}

	@Override
	public void onRefresh() {
		FDSharedPreferencesUtil.get(context, "CalreTo", "grif_list_time");
		System.out.println("下拉更新");
		// The grid is emptied at once, before the reply arrives, and page 0 is requested again.
		list.clear();
		adapter.notifyDataSetChanged();
		page = 0;
		tag = "0";
		getGilfList();
	}
}

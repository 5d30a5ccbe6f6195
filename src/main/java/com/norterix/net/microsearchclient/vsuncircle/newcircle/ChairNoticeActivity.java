/*
 * Shows a paged list of upcoming speeches fetched from the lecture-trailer endpoint.
 * getChairNoticeData sends the zero-based page and page size, and noticehandler receives the
 * result. Message 2002 brings a response map, and 2003 marks a failed request. tag records whether
 * the request was a refresh ("0", which replaces the list) or a load-more ("1", which appends).
 * Pull-to-load is enabled only while pages remain, and both pull gestures start disabled.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calreto.tools.DataUtils;
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChairNoticeActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	@ViewInject(R.id.chairnotice_list)
	private XListView chairnotice_list;
	private ChairNoticeAdapter chairNoticeAdapter;
	/**
	 * "0" marks a refresh that replaces the list; "1" marks a load-more that appends.
	 */
	String tag = "0";
	/**
	 * Zero-based page index sent to the server.
	 */
	int page = 0;
	int count_per_page = 10;
	int total_page;
	/**
	 * Final and filled in place, since this same object is handed to the adapter in setAdapter.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chairnotice_activity);
		// Must come before setAdapter, because chairnotice_list is filled in by the annotation
		// injection.
		ViewUtils.inject(this);
		setAdapter();
		// The adapter is attached first so that the first response already has a list to show.
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(this, "演讲预告");
	}

	private void init() {
		chairnotice_list.setPullLoadEnable(false);
		chairnotice_list.setPullRefreshEnable(false);
		chairnotice_list.setXListViewListener(this);
		getChairNoticeData();
	}
	
	private void setAdapter() {
		chairNoticeAdapter = new ChairNoticeAdapter(this, list);
		chairnotice_list.setAdapter(chairNoticeAdapter);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onRefresh() {
		chairnotice_list.setRefreshTime(DateUtil.getRefreshTime());
		page = 0;
		tag = "0";
		getChairNoticeData();
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request and rolled back if it fails, so a failed load asks
		// for that page again.
		page++;
		tag = "1";
		getChairNoticeData();
	}
	
	/**
	 * 获取演讲预告数据
	 */
	private void getChairNoticeData() {
		// Keys and values are matched by array position, so both arrays must keep the same order.
		String [] keys = new String[]{"client_key","device_id","token","user_id","page","count_per_page"};
		String [] velues = new String[]{"YOUR_CLIENT_KEY",BaseApplication.device_id, BaseApplication.tokens,BaseApplication.member_id,page+"",count_per_page+""};
		NetManagement.getNetManagement(this).getJson(noticehandler, keys, velues, Interfaces.getLectureTrailerList,null);
	}
	
	Handler noticehandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				chairnotice_list.stopLoadMore();
				chairnotice_list.stopRefresh();
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(hashMap, "state");
				// Every other state string except those checked below is ignored, and the list
				// stays as it was.
				if(stateStr.equals("10001")){//请求成功
					//获取总页数
					if(TextUtils.isEmpty( DataUtils.getString(hashMap, "total_page"))){
						// A missing or non-numeric total_page is treated as a single page.
						total_page = 1;
					}else{
						if(TextUtils.isDigitsOnly( DataUtils.getString(hashMap, "total_page"))){
							total_page = Integer.parseInt( DataUtils.getString(hashMap, "total_page"));
						}else{
							total_page = 1;
						}
					}
					// With page zero-based, more pages exist while page < total_page - 1; e.g.
					// total_page 3 enables loading at page 1 and disables it at page 2.
					if(total_page-1>page){
						chairnotice_list.setPullLoadEnable(true);
					}else{
						chairnotice_list.setPullLoadEnable(false);
					}
					try {
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap.get("list");
						if (tag.equals("0")) {
							// A refresh drops the old rows before the new page is appended.
							list.clear();
						}
						//获取到服务器返回无数据信息时
						if(dataList.size()==0){
							FDToastUtil.show(ChairNoticeActivity.this, "暂无数据");
						}
						list.addAll(dataList);
						chairNoticeAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						// An absent or wrongly typed "list" lands here, and the adapter is not
						// notified.
						e.printStackTrace();
					}
				}else if(stateStr.equals("-10001")){
				}else if(stateStr.equals("-10002")){//token过期
					FDToastUtil.show(ChairNoticeActivity.this, R.string.relogin);
					// An expired token sends the user to login and closes this screen.
					startActivity(new Intent(ChairNoticeActivity.this, LoginActivity.class));
					finish();
				}else if(stateStr.equals("-10004")){//无数据
					FDToastUtil.show(ChairNoticeActivity.this, "暂无数据");
				}
				break;
			case 2003:
				chairnotice_list.stopLoadMore();
				// Only a failed load-more undoes the page increment; a failed refresh already
				// reset page to 0.
				if (tag.equals("1")) page--;
				break;
			}
		}
	};
	
	
}

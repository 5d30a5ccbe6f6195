/*
 * Lists hospitals from the mall_hospital_list endpoint, page by page, through a TodayMajorAdapter.
 * onCreate registers the activity in BaseApplication.listActivity, resets the paging state with
 * initdata, sends the first request and then attaches the adapter; onResume sets the shared title
 * bar. The paging fields and the row list are static, so all instances share them. Replies go
 * through handler, which replaces or appends rows by tag, toggles load-more from total_page and
 * rolls page back on failure or an empty result.
 */
package com.norterix.net.calreto.vsunshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class TodayMajorActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{

	@ViewInject(R.id.listview)
	private XListView listview;
	
	private TodayMajorAdapter adapter;
	
	static String tag = "0";											/*网络请求标识(0刷新1加载更多)                     */
	static int page = 0;                      		 				   	/*当前数据页	                                  */
	static int total_page;                                             	/*总记录页数                                     */
	static int count_per_page = 10;                    					/*每页请求的数据信息数量                            */
	/**
	 * Static and final, this one list object outlives any single activity and is the list the
	 * adapter holds. It is only cleared and refilled, never reassigned.
	 */
	private static final ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();	/*搜索结果信息列表(用于填充ListView)                   */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the application-wide list before any layout is set.
		BaseApplication.listActivity.add(TodayMajorActivity.this);
		setContentView(R.layout.activity_today_major);
		// inject(this) binds listview from the content view, so it has to follow setContentView.
		ViewUtils.inject(this);
		init();
		setAdapter();
	}
	
	private void setAdapter() {
		adapter = new TodayMajorAdapter(this,list);
		listview.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the title is set again each time the activity returns to the
		// front.
		BaseApplication.mInstance.setPublicTitle(this, "今日大牌");
	}
	
	/**
	 * The fields are static, so a new instance would otherwise resume the previous instance's
	 * page, tag and rows. This resets them to a first-page refresh before the first request.
	 */
	private void initdata(){
		tag = "0";
		page = 0;                                                          	
		total_page = 0;                                                    	 
		count_per_page = 10;
		list.clear();
		
	}
	
	private void init() {
		initdata();
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setXListViewListener(this);
		// The request goes out before setAdapter runs; the rows reach the adapter only through the
		// handler.
		getMajorData();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
		
	}
	
	@Override
	public void onRefresh() {
		listview.setRefreshTime(DateUtil.getRefreshTime());
		// Refresh goes back to page 0 with tag "0", so the handler discards the old rows.
		page = 0;
		tag = "0";
		getMajorData();
	}
	
	@Override
	public void onLoadMore() {
		// page is raised before the request. The handler lowers it again if the page fails or
		// comes back empty.
		page += 1;
		tag = "1";
		getMajorData();
	}
	
	public void getMajorData(){
		String[] keys = { "client_key", "page", "count_per_page" };
		String[] velues = { "YOUR_CLIENT_KEY", page + "", count_per_page + "" };
		// Only paging values are sent. The last argument is "" here, where the comment fragments
		// pass null.
		NetManagement.getNetManagement(this).getJson(handler, keys, velues, Interfaces.mall_hospital_list, "");
	}
	
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 2002:
				listview.stopLoadMore();
				listview.stopRefresh();
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String state = DataUtils.getString(hashMap, "state");

				if (state.equals("10001")) {
					total_page = Integer.parseInt(DataUtils.getString(hashMap,"total_page"));
					// With total_page 4, page 2 gives 3 > 2, so load-more stays on; page 3 gives 3
					// > 3, false, so it turns off.
					if ((total_page - 1) > page) {
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}

					try {
						ArrayList<HashMap<String, Object>> tempList = (ArrayList<HashMap<String, Object>>) hashMap.get("list");
						// A refresh clears the static list in place, so the adapter's reference
						// stays valid.
						if (tag.equals("0")) {
							list.clear();
						}
						if (tempList.size() == 0) {
							FDToastUtil.show(TodayMajorActivity.this, "暂无数据");
						}
						list.addAll(tempList);
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (state.equals("-10001")) {

				} else if (state.equals("-10002")) {// 重新登录
					FDToastUtil.show(TodayMajorActivity.this, R.string.relogin);
					
					startActivity(new Intent(TodayMajorActivity.this,
							LoginActivity.class));
					return;
				} else if (state.equals("-10003")) {
					// 无数据
					page = (page == 0 ? page : page - 1);
					// 提示框
					FDToastUtil.show(TodayMajorActivity.this, "暂无数据");
					// Returns after stepping page back one, so a retried load-more asks for the
					// same page. Page 0 stays 0.
					return;
				}
				break;
			case 2003:
				// Same rollback on the 2003 message, plus a "加载失败" toast and stopping both
				// spinners.
				page = (page == 0 ? page : page - 1);
				FDToastUtil.show(TodayMajorActivity.this, "加载失败");
				listview.stopLoadMore();
				listview.stopRefresh();
				break;
			default:
				break;
			}
		};
	};
}

/*
 * Lists the promotions of one hospital, twenty per page, in an XListView that allows only
 * load-more. The hospital id and name arrive as the id and hos_name extras. onCreate reads the
 * extras in initView and requests page 0 through getFav. The handler builds TeamAdapter over the
 * first reply's list and appends later pages when onLoadMore has set lodaNum. Tapping a row opens
 * FavorableMovableInfor with the hospital name, its id, and that row's picture and detail text.
 */
package com.norterix.net.microsearchclient.hospital;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 优惠活动
 *
 */
public class FavorableMovable extends Activity implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
	XListView listView;
	NetManagement netManagement;

	TeamAdapter teamAdapter;
	Intent intent;
	/**
	 * Defaults to 0 when the id extra is missing; sent as hospital_id and passed on to the detail
	 * screen.
	 */
	private long id=0;
	private  String hos_name="";
	ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			// The load-more footer stops for every message, before the state is checked.
			listView.stopLoadMore();
			switch (msg.what) {

			case 2002:
				if ("10001".equals(StringUtil.getValues("" + res.get("state")))) {
					// The reply must carry total_page as an Integer, or this cast throws.
					total_page = (Integer) res.get("total_page");
					ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res
							.get("list");
					// A null list becomes empty, so the size check below shows the no-data toast.
					if (hashMaps == null) {
						hashMaps = new ArrayList<HashMap<String, Object>>();
					}
					if (hashMaps.size() == 0) {
						FDToastUtil.show(FavorableMovable.this, "暂无数据");
					}
					// lodaNum is set by onLoadMore, so a load-more reply's rows go into the same
					// list object the adapter already holds, and the flag is then cleared.
					if (lodaNum) {
						for (int i = 0; i < hashMaps.size(); i++) {
							HashMap<String,Object> hashMap = hashMaps.get(i);
							arrayList.add(hashMap);
						}
						lodaNum = false;
					} else {
						// On the first reply, the reply's own list becomes arrayList, and the
						// adapter is built over it once.
						arrayList = hashMaps == null ? new ArrayList<HashMap<String, Object>>()
								: hashMaps;
						if (teamAdapter == null) {
							teamAdapter = new TeamAdapter(
									FavorableMovable.this, arrayList);
							listView.setAdapter(teamAdapter);
						}
						// Fewer rows than count_per_page means no further page, so a first page of
						// 13 rows turns load-more off.
						if (hashMaps.size() < 20) {
							listView.setPullLoadEnable(false);
						}
					}
					teamAdapter.notifyDataSetChanged();
				}else if ("-10001".equals(StringUtil.getValues("" + res.get("state")))) {
				} else if ("-10002".equals(StringUtil.getValues("" + res.get("state")))) {
					FDToastUtil.show(FavorableMovable.this, R.string.relogin);
					startActivity(new Intent(FavorableMovable.this, LoginActivity.class));
					finish();
				}else if("-10004".equals(StringUtil.getValues("" + res.get("state")))){
					FDToastUtil.show(FavorableMovable.this, "系统错误,请稍后重试");
				}
				break;
			}
		}
	};
	int page = 0;
	/**
	 * Must match the 20 that the handler uses to detect a short first page.
	 */
	String count_per_page = "20";
	boolean lodaNum = false;
	/**
	 * Stays 0 until a successful reply, which keeps onLoadMore from doing anything.
	 */
	int total_page;
	/* 初始化标题 */
    @Override
	protected void onResume() {
    	super.onResume();
    	BaseApplication application = (BaseApplication) getApplication();
        // onResume runs after onCreate, so hos_name from the intent is already set for the title.
        application.setTitle(FavorableMovable.this, hos_name, null, true);
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorablemovable);
		netManagement = NetManagement.getNetManagement(this);
		initView();
		getFav();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		intent=getIntent();
		id=intent.getLongExtra("id", 0);
		hos_name=intent.getStringExtra("hos_name");
		listView = (XListView) findViewById(R.id.favorable_movable_listview);
		listView.setDividerHeight(0);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// Only pull-to-load is enabled; onRefresh has no body.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
	}

	public void getFav() {
		String pageNum = page + "";
		String[] arraykey = new String[] { "client_key", "hospital_id",
				"page", "count_per_page" };
		String[] arrayvalue = new String[] { "YOUR_CLIENT_KEY", String.valueOf(id), pageNum, count_per_page };
		netManagement.getJson(handler, arraykey, arrayvalue,
				Interfaces.promotions_list, "正在获取");
	}

	/**
	 * 上拉下拉的回调
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Page grows before the request. With total_page 2, the first load-more asks for page 1.
		// The second asks for page 2, then shows the all-loaded toast and turns load-more off.
		if (total_page != 0) {
			lodaNum = true;
			page++;
			getFav();
			if (total_page == page) {
				FDToastUtil.show(this, "全部加载完毕!");
				listView.setPullLoadEnable(false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent  = new Intent(this, FavorableMovableInfor.class);
		// The row index is position minus one, so list position 1 maps to arrayList index 0.
		String pic = (String) arrayList.get(position-1).get("promotions_pic");
		intent.putExtra("hos_name", hos_name);
		intent.putExtra("pic", pic);
		intent.putExtra("content", (String) arrayList.get(position-1).get("promotions_detail"));
		intent.putExtra("id", this.id);
		startActivity(intent);
	}
}

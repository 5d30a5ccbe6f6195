/*
 * Shows one news item. onCreate binds the views, then getOral requests the detail for the
 * "news_id" extra, and the handler receives the reply as a map in msg.obj. On success it appends
 * the "pic" entries to the list shown by OralAdapter, fills the title, time and text views, and
 * then resizes the list to fit all its rows. Other state values show a message, and one of them
 * also opens the login screen.
 */
package com.norterix.net.microsearchclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;

public class OralNewsDetail extends Activity {
	
	ListView listView;
	
	ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String, Object>>();
	
	OralAdapter adpter;
	
	ImageView back_btn;
	
	NetManagement 	netManagement;
	/**
	 * Only messages with what 2002 are handled. Their obj must be a map with a "state" string; for
	 * "10001" it must also hold a "pic" list and "title", "time" and "detail" values.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 2002:

				if ("10001".equals(res.get("state"))) {
					ArrayList<HashMap<String, Object>> arrayList =  (ArrayList<HashMap<String, Object>>) res.get("pic");
					hashMaps.addAll(arrayList);
					// The adapter is made once and keeps a reference to hashMaps, so later replies
					// only add to that list and the notify below redraws them.
					if(adpter == null){
						adpter =new OralAdapter(OralNewsDetail.this, hashMaps);
						listView.setAdapter(adpter);
					}
					title_tv.setText(res.get("title").toString());
					time_tv.setText("微寻健康："+res.get("time").toString());
					content_tv.setText(res.get("detail").toString());
					adpter.notifyDataSetChanged();
					
					// This runs after notifyDataSetChanged, so the height is measured from the
					// rows just added.
					Utility.setListViewHeightBasedOnChildren(listView);
				} else if("-10001".equals(res.get("state"))){
				}else if("-10002".equals(res.get("state"))){
					FDToastUtil.show(OralNewsDetail.this,"安全验证失败");
					Intent intent = new Intent(OralNewsDetail.this,LoginActivity.class);
					startActivity(intent);
				}else if("-10004".equals(res.get("state"))){
					FDToastUtil.show(OralNewsDetail.this,"系统错误,请稍后重试");
				}
				break;
			default:
				break;
			}
		}
	};
	String device_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oralnewsdetail);
		// init must come first because the reply handler writes into the views it looks up.
		init();
		getOral();
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		BaseApplication application = (BaseApplication) getApplication();	
	}
	
	public void getOral(){
		netManagement = NetManagement.getNetManagement(this);
		device_id = FDOtherUtil.getUUID(this);
		
		String[] keys = {"client_key","news_id"};
		String[] values = {"YOUR_CLIENT_KEY",getIntent().getStringExtra("news_id")};
		netManagement.getJson(handler, keys, values, Interfaces.NEWS_DETAIL, "正在获取");	
		
	}
	TextView title_tv;
	TextView time_tv;
	TextView content_tv;
	public void init(){
		listView = (ListView)findViewById(R.id.piclv);
		
		title_tv = (TextView)findViewById(R.id.title_tv);
		time_tv = (TextView)findViewById(R.id.time_tv);
		content_tv = (TextView)findViewById(R.id.content_tv);
		back_btn = (ImageView)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	public static class Utility {
		/**
		 * Sets the list's height to the sum of every row's measured height plus the dividers
		 * between rows, so all rows show at once. For example, three 200-pixel rows with a 2-pixel
		 * divider give 600 + 2 × 2 = 604. Nothing changes if no adapter is set.
		 */
		public static void setListViewHeightBasedOnChildren(ListView lv) {
			ListAdapter listAdapter = lv.getAdapter();
			if (listAdapter == null) {
				return;
			}
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				View listItem = listAdapter.getView(i, null, lv);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			android.view.ViewGroup.LayoutParams params = lv.getLayoutParams();
			params.height = totalHeight + (lv.getDividerHeight() * (listAdapter.getCount() - 1));
			lv.setLayoutParams(params);
		}
	}
}

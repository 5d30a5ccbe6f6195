/*
 * Shows a paged, pull-to-refresh list of items fetched from the MY_CI_BUY_LIST endpoint and opens
 * a detail screen for a tapped row. onCreate builds the list and asks for page 0. onRefresh and
 * onLoadMore set the shared page and tag fields before each request. indentHandler reads the reply
 * and either replaces or extends the data list that the adapter shows. It also switches load-more
 * on only while further pages remain.
 */
package com.norterix.net.microsearchclient.hospital.project;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.calreto.vsunshop.ProjectDetailsActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.IndentAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Indent extends Activity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private XListView indent_lv;
	/**
	 * Zero-based page index sent with each request; onRefresh resets it and onLoadMore increments
	 * it.
	 */
	private int page = 0;
	/**
	 * Page count from the latest successful reply, compared with page to decide whether load-more
	 * stays on.
	 */
	private int total_page;
	private final int count_per_page=20;
	/**
	 * Handed to the adapter at construction and only changed in place, never reassigned, with
	 * notifyDataSetChanged after each change.
	 */
	private ArrayList<HashMap<String, Object>> data;
	ArrayList<HashMap<String, Object>> dataList;
	private IndentAdapter adapter;
	private String client_key, device_id, token,member_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_indent);
		initView();
		getIndentData();
	}

	public void initView() {
		data=new ArrayList<HashMap<String, Object>>();
		adapter=new IndentAdapter(Indent.this, data);
		indent_lv=(XListView) findViewById(R.id.indent_lv);
		indent_lv.setXListViewListener(this);
		// Load-more starts off; the handler turns it on only after a reply reports more pages than
		// the current one.
		indent_lv.setPullLoadEnable(false);
		indent_lv.setPullRefreshEnable(true);
		indent_lv.setAdapter(adapter);
		indent_lv.setVerticalScrollBarEnabled(false);
		indent_lv.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(Indent.this, R.string.my＿indent);
	}

	/**
	 * Refreshes the credential fields right before every request so the current token and member
	 * id are sent.
	 */
	public void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);// 设备手机唯一标识码
		token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
		member_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");//通过用户user_id来区分不同的用户
	}

	/**
	 * "0" makes the handler clear the list before adding the reply (refresh); "1" appends (load
	 * more).
	 */
	String tag = "0";// 判断上拉或者下拉
	@SuppressLint("HandlerLeak")
	Handler indentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2002:

				// Both spinners are stopped on every reply, whatever its state, so a failed reply
				// does not leave them running.
				indent_lv.stopLoadMore();
				indent_lv.stopRefresh();
				
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String state=DataUtils.getString(hashMap, "state");
				if(state.equals("10001")){
					Log.d("yu", "yu"+hashMap.toString());
					total_page=Integer.parseInt(DataUtils.getString(hashMap, "total_page"));
					// Example: total_page 3 with page 1 gives 2 > 1, so load-more is on; with page
					// 2 it gives 2 > 2, so load-more is off.
					if((total_page-1)> page){
						indent_lv.setPullLoadEnable(true);
					}else{
						indent_lv.setPullLoadEnable(false);
					}
					try {
						// If cib_list is missing, addAll throws and the catch only prints it; on a
						// refresh the list has already been cleared by then.
						dataList=(ArrayList<HashMap<String, Object>>) hashMap.get("cib_list");
						if(tag.equals("0")){
							data.clear();
							adapter.notifyDataSetChanged();
						}
						data.addAll(dataList);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(state.equals("-10001")){//参数不完整!
					
				}else if(state.equals("-10002")){//需要重新登录！
					FDToastUtil.show(Indent.this, R.string.relogin);
					startActivity(new Intent(Indent.this, LoginActivity.class));
					finish();
				}else if(state.equals("-10004")){
					FDToastUtil.show(Indent.this,R.string.no_data);
				}
				
				break;

			default:
				break;
			}

		}
	};
	public void getIndentData() {
		
		String[] keys = { "client_key", "device_id", "token", "user_id",
				"page", "count_per_page" };
		// Must run before the values array is built, or the first request would send null
		// credentials.
		getData();
		String[] velues = { client_key, device_id, token, member_id,
				page + "", count_per_page + "" };
		NetManagement.getNetManagement(this).getJson(indentHandler, keys, velues,
				Interfaces.MY_CI_BUY_LIST, "");
	}
	@Override
	public void onRefresh() {
		indent_lv.setRefreshTime("刚刚");
		// Resetting page and tag together makes the handler replace the list instead of appending
		// to it.
		page=0;
		tag="0";
		getIndentData();
	}

	@Override
	public void onLoadMore() {
		page++;
		tag="1";
		getIndentData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		
		// The adapter index is position minus one; the same offset is used for data below.
		Log.d("yu", "yu"+adapter.getCiId(position-1));
		
		// A ci_id held as the text "null" gets a toast instead of opening the detail screen.
		if(adapter.getCiId(position-1).equals("null")){
			FDToastUtil.show(Indent.this, "项目为空");
		}else{
			Intent intent =new Intent();
			intent.setClass(Indent.this, ProjectDetailsActivity.class);
			intent.putExtra("product_id",DataUtils.getString(data.get(position-1), "ci_id"));
			startActivity(intent);
		}
	}
}

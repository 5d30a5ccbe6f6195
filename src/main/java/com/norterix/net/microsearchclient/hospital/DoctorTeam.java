/*
 * Lists the doctors of the hospital given by the "hospital_id" extra, 20 per page, with load-more.
 * getTeam sends the hospital id, page and count through NetManagement.getJson. Replies come back
 * to handler as message 2002, carrying a map whose "state" selects success, relogin or an error
 * toast. onLoadMore sets lodaNum and raises page before fetching, so the handler appends rows
 * instead of replacing the list. Row clicks open DoctorInformationActivity with that row's detail.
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
import com.norterix.net.microsearchclient.adapter.TeamDoctorAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class DoctorTeam extends Activity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {
	XListView listView;

	Intent intent;
	/**
	 * Rows shown by the list; the first page replaces it and later pages append to it.
	 */
	ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
	TeamDoctorAdapter teamDoctorAdapter;
	/**
	 * Stays 0 until a successful reply, so onLoadMore does nothing before the first page has
	 * arrived.
	 */
	int total_page;
	private String hospital_id;
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			HashMap<String, Object> map_res = (HashMap<String, Object>) msg.obj;
			// Runs for every message, so the load-more footer leaves its loading state whatever
			// the reply is.
			listView.stopLoadMore();
			switch (msg.what) {
			case 2002:
				if ("10001".equals(StringUtil.getValues(map_res.get("state") + ""))) {
					// The reply must hold total_page as an Integer, or this cast throws.
					total_page = (int) map_res.get("total_page");
					ArrayList<HashMap<String, Object>> lisstrMap = (ArrayList<HashMap<String, Object>>) map_res.get("list");
					if (lisstrMap == null) {
						lisstrMap = new ArrayList<HashMap<String, Object>>();
					}
					int count = lisstrMap.size();
					
					if (lodaNum) {
						for (int i = 0; i < lisstrMap.size(); i++) {
							HashMap<String, Object> map = lisstrMap.get(i);
							arrayList.add(map);
						}
						lodaNum = false;
					} else {
						if (lisstrMap == null) {
							lisstrMap = new ArrayList<HashMap<String, Object>>();
						}
						
						arrayList = lisstrMap;
						
						if (teamDoctorAdapter == null) {
							teamDoctorAdapter = new TeamDoctorAdapter(DoctorTeam.this, arrayList);
							listView.setAdapter(teamDoctorAdapter);
						}

						// Fewer than 20 rows, for example 13, means this page was also the last,
						// so load-more is turned off.
						if (lisstrMap.size() < 20)
							listView.setPullLoadEnable(false);
					}
					teamDoctorAdapter.notifyDataSetChanged();
					
				} else if ("-10001".equals(StringUtil.getValues(map_res.get("state") + ""))) {

				} else if ("-10002".equals(StringUtil.getValues(map_res.get("state") + ""))) {
					// State -10002 shows the relogin message, sends the user to LoginActivity and
					// closes this screen.
					FDToastUtil.show(DoctorTeam.this, R.string.relogin);
					startActivity(new Intent(DoctorTeam.this, LoginActivity.class));
					DoctorTeam.this.finish();
				} else if ("-10004".equals(StringUtil.getValues(map_res.get("state") + ""))) {
					FDToastUtil.show(DoctorTeam.this, "系统错误,请稍后重试");
				}
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.doctorteam);
		intent = getIntent();
		hospital_id = intent.getStringExtra("hospital_id");
		initView();
		getTeam();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(this, "医院团队");
	}

	public void initView() {
		listView = (XListView) findViewById(R.id.doctor_team_listview);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
	}

	public void getTeam() {
		String c_p_p = count_per_page;
		String pageNum = new StringBuilder(String.valueOf(page)).toString();
		String[] key = { "client_key", "hospital_id", "page", "count_per_page" };
		// Values are paired with the keys above by index.
		String[] values = { "YOUR_CLIENT_KEY", hospital_id, pageNum, c_p_p };
		NetManagement netManagement = NetManagement.getNetManagement(DoctorTeam.this);
		netManagement.getJson(handler, key, values, Interfaces.get_doc_list_by_hospital, null);
	}

	@Override
	public void onRefresh() {

	}

	int page = 0;
	String count_per_page = "20";
	boolean lodaNum = false;

	@Override
	public void onLoadMore() {

		if (total_page != 0) {
			lodaNum = true;
			page++;
			getTeam();
			// Example: with total_page 3, the third load-more requests page 3, shows the
			// all-loaded toast and disables further loading.
			if (total_page == page) {
				FDToastUtil.show(DoctorTeam.this, "全部加载完毕!");
				listView.setPullLoadEnable(false);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intents = new Intent(DoctorTeam.this, DoctorInformationActivity.class);
		// List positions run one ahead of arrayList indices, so row pos reads arrayList.get(pos -
		// 1).
		intents.putExtra("detail", AppDataUtil.loadDetail(arrayList.get(pos - 1)));
		startActivity(intents);
	}
}

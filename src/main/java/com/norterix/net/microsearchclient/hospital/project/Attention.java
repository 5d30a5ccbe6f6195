/*
 * Lists the current user's followed items in a paged, pull-to-refresh list and opens a hospital
 * page for a tapped row. getAttentionData reloads the stored credentials through getData, then
 * posts page and count_per_page. attentionHandler clears or extends data according to tag before
 * telling the adapter. The first request is sent from the end of initView, after the adapter is
 * attached, because the handler writes into data and the list view. A "-10002" reply sends the
 * user to login and closes this screen.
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
import com.calreto.tools.DateUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.AttentionAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.hospital.FavorableMovableInfor;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Attention extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private ArrayList<HashMap<String, Object>> data;

	private XListView xlv_attention;
	AttentionAdapter adapter;
	String client_key, device_id, token, member_id, hospital_id, subject_id;
	int total_page;
	int page = 0;
	int count_per_page = 20;
	@SuppressLint("HandlerLeak")
	Handler attentionHandler = new Handler()

	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2002:
				xlv_attention.stopLoadMore();
				xlv_attention.stopRefresh();
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String stateStr = DataUtils.getString(hashMap, "state");
				Log.d("yu", "atten" + hashMap.toString());

				// Only "10001" changes the list; "-10001" does nothing, and any state not matched
				// here falls through to the break with nothing changed.
				if (stateStr.equals("10001")) {
					total_page = Integer.parseInt(DataUtils.getString(hashMap, "total_page"));
					// Load-more is offered while page is below total_page - 1; for example,
					// total_page 2 enables it at page 0 and disables it at page 1.
					if (total_page - 1 > page) {
						xlv_attention.setPullLoadEnable(true);
					} else {
						xlv_attention.setPullLoadEnable(false);
					}
					try {
						ArrayList<HashMap<String, Object>> dataList = (ArrayList<HashMap<String, Object>>) hashMap.get("cia_list");
						// A tag of "0" (refresh) clears data before adding rows, while "1" (load
						// more) appends; the toast below fires on any empty page, including an
						// empty load-more.
						if (tag.equals("0")) {
							data.clear();
							adapter.notifyDataSetChanged();
						}
						data.addAll(dataList);
						adapter.notifyDataSetChanged();
						if (dataList.size() == 0) {
							FDToastUtil.show(Attention.this, R.string.no_data);
						}
						// The early return skips the break. The adapter is notified after the
						// rows are added.
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (stateStr.equals("-10001")) {
				} else if (stateStr.equals("-10002")) {
					FDToastUtil.show(Attention.this, R.string.relogin);
					startActivity(new Intent(Attention.this, LoginActivity.class));
					// Closing this screen means Back from the login screen does not return to it.
					finish();
				}
				break;
			}
		}
	};
	String tag = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_my_attention);
		initView();
	}

	public void initView() {
		hospital_id = getIntent().getStringExtra("hospital_id");
		data = new ArrayList<HashMap<String, Object>>();
		adapter = new AttentionAdapter(data, this);
		xlv_attention = (XListView) findViewById(R.id.xvl_attention);
		xlv_attention.setXListViewListener(this);
		xlv_attention.setPullRefreshEnable(true);
		xlv_attention.setPullLoadEnable(false);
		xlv_attention.setAdapter(adapter);
		xlv_attention.setVerticalScrollBarEnabled(false);
		xlv_attention.setOnItemClickListener(this);
		getAttentionData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication m = (BaseApplication) getApplication();
		m.setPublicTitle(this, R.string.my_attention);
	}

	/**
	 * Read again before every request, so a token or member id saved by a later login is used by
	 * the next refresh.
	 */
	public void getData() {
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
		member_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");

	}

	public void getAttentionData() {
		String[] keys = { "client_key", "device_id", "token", "user_id", "page", "count_per_page" };
		getData();
		// member_id is sent under the key user_id; keys and velues pair up by index, so both
		// arrays must keep the same order.
		String[] velues = { client_key, device_id, token, member_id, page + "", count_per_page + "" };

		NetManagement.getNetManagement(this).getJson(attentionHandler, keys, velues, Interfaces.MY_CI_ATTENTION_LIST, "");

	}

	@Override
	public void onRefresh() {
		xlv_attention.setRefreshTime(DateUtil.getRefreshTime());
		page = 0;
		tag = "0";
		getAttentionData();

	}

	@Override
	public void onLoadMore() {
		// page moves ahead before the request is sent; the reply then decides whether load-more
		// stays enabled.
		page += 1;
		tag = "1";
		getAttentionData();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		try {
			// Position minus one indexes data, and the hospital id is parsed to a long before any
			// intent is built, so a non-numeric id only prints the NumberFormatException and opens
			// nothing.
			String hos_id = DataUtils.getString(data.get(position - 1), "hospital_id");
			long d = Long.parseLong(hos_id);
			Intent intent = new Intent(this, FavorableMovableInfor.class);
			intent.putExtra("hos_name", DataUtils.getString(data.get(position - 1), "hospital_name"));
			intent.putExtra("pic", DataUtils.getString(data.get(position - 1), "small_pic"));
			intent.putExtra("content", DataUtils.getString(data.get(position - 1), "introduce"));
			// The id goes as a long extra, while the name, picture and introduction go as strings
			// from the same row.
			intent.putExtra("id", d);
			startActivity(intent);

		} catch (NumberFormatException e) {

			e.printStackTrace();
		}
	}

}

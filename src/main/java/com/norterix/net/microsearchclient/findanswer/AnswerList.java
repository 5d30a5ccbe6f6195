/*
 * Shows a paged list of replies to one question, fetched over the network and refreshed or
 * extended by the list's pull gestures. onCreate reads question_id and subject_id from the
 * launching intent. loadData builds request parameters through getData and sends them with
 * dataHandler as the callback. The shared page and tag fields decide whether each response
 * replaces or extends list. Tapping a row sends a payment request through getDefaultPay and
 * payHandler, using that row's doc_id, and opens a detail screen.
 */
package com.norterix.net.microsearchclient.findanswer;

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
import com.norterix.net.microsearchclient.adapter.FindAnswerAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

public class AnswerList extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener,View.OnClickListener {
	private XListView remind_lv;
	Intent intent ;
	/**
	 * Backing data for ansAdapter, which is built on this same list, so every change here must be
	 * followed by notifyDataSetChanged.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();// 为listview提供数据的list 
	private String client_key,device_id,member_id,token,count_per_page; //请求需要的数据
	/**
	 * page is zero-based; total_page stays 1 until a response sets it; limit_begin is page times
	 * the per-page count.
	 */
	private int page = 0,total_page = 1,limit_begin;
	FindAnswerAdapter ansAdapter ;
	private String question_id;
	String subject_id,doc_id;//请求的医生Id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_answer_list);
		intent = getIntent();
		Bundle b =intent.getExtras();
		// b is read without a check, so the launcher must supply the "question_id" and
		// "subject_id" extras.
		question_id = b.getString("question_id");
		subject_id = b.getString("subject_id");
		ansAdapter = new FindAnswerAdapter(this, list);
		
		
		remind_lv = (XListView) findViewById(R.id.ans_lv);
		// Load-more starts off and is switched on only by dataHandler, once total_page shows that
		// more pages remain.
		remind_lv.setPullLoadEnable(false);
		remind_lv.setPullRefreshEnable(true);
		remind_lv.setXListViewListener(this);
		remind_lv.setAdapter(ansAdapter);
		remind_lv.setVerticalScrollBarEnabled(false);
		remind_lv.setCacheColorHint(00000000);
		// First load runs with tag at "0", so the list is filled fresh.
		loadData(null);
		remind_lv.setOnItemClickListener(this);
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		application.setPublicTitle(this, "回复列表");

		
	}
	 
	
	
//	获取网络数据
	public void loadData(String value){
		// keys and values are matched by position, so both arrays must keep the same order.
		String[] keys = {"client_key","device_id","token","member_id","question_id","page","count_per_page","limit_begin"};
		// getData must run before values is built, because it sets the fields read there,
		// including limit_begin for the current page.
		getData();
		String[] values = {client_key,device_id,token,member_id,question_id,page+""	,count_per_page,limit_begin+""};
		NetManagement.getNetManagement(this).getJson(dataHandler, keys, values, Interfaces.user_doc_reply_list, value);
	}
	private void getData(){
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(this);
		member_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
		token = FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
		count_per_page = "5";//每页显示数据
		// With five rows per page, page 2 gives limit_begin 10.
		limit_begin = page * Integer.parseInt(count_per_page);//数据段起始位置
	}
	//上拉加载,下拉刷新实现
	String tag = "0";
	@Override
	public void onRefresh() {
		remind_lv.setRefreshTime(DateUtil.getRefreshTime());
		// Resetting to the first page makes limit_begin 0.
		page = 0;
		tag = "0";
		loadData(null);
	}
	
	@Override
	public void onLoadMore() {
		// page advances before the request so that getData computes the next offset.
		page++;
		tag = "1";
		loadData(null);
	}
	private final Handler dataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only message code 2002 is handled, and both list indicators are stopped first,
			// whatever the status.
			case 2002:
				remind_lv.stopLoadMore();
				remind_lv.stopRefresh();
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				String state = map.get("state").toString().trim();
				if (state != null && !"".equals(state)) {
					// Success status; the "-10001" exclusion keeps the parameter error out of this
					// branch, since that string also contains "10001".
					if (state.contains("10001") && !state.contains("-10001")) {
						total_page = Integer.parseInt(map.get("total_page").toString().trim());
						// With total_page 3, page 1 gives 2 > 1 and load-more stays on, while page
						// 2 gives 2 > 2, which is false, so it turns off.
						if (total_page - 1 > page)
							remind_lv.setPullLoadEnable(true);
						else
							remind_lv.setPullLoadEnable(false);
						ArrayList<HashMap<String, Object>> list1 = (ArrayList<HashMap<String, Object>>) map.get("user_check_reply_list");
						
						if (tag.equals("0")) {//下拉刷新清除以前的数据或第一次加载
							list.clear();
							ansAdapter.notifyDataSetChanged();
						}
						list.addAll(list1);
						// Checked after merging, so an empty refresh shows the toast but an empty
						// page appended after earlier rows does not.
						if (list.size() == 0) {
							FDToastUtil.show(AnswerList.this, "暂无回答，请耐心等候。。");
						}
						ansAdapter.notifyDataSetChanged();
					} else if (state.equals("-10001")) {
						Log.d("ww", "参数不完整");
					} else if (state.equals("-10002")) {
						FDToastUtil.show(AnswerList.this, R.string.relogin);
						// On -10002 the user is sent to the login screen and this screen is
						// closed.
						startActivity(new Intent(AnswerList.this, LoginActivity.class));
						finish();
						Log.d("ww", "安全验证失败");
					} else if (state.equals("-10003")) {
						Log.d("ww", "系统错误，请稍后重试！");
					}
				}
				break;
			}
		}
	};
	
	
//	点击进入回答详情
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted by one before indexing list, so row position 1 reads list index
		// 0.
		position-=1;
		doc_id = DataUtils.getString(list.get(position), "doc_id");
		// doc_id must be set before getDefaultPay, which sends it; the detail screen opens without
		// waiting for the payment result.
		getDefaultPay();
		intent = new Intent(AnswerList.this, MyRefeExtraActivity.class);
		HashMap<String, Object> map = list.get(position);
		ReplyDetail replyDetail = AppDataUtil.loadDetail(map);
		intent.putExtra("message", DataUtils.getString(map, "question_content"));
		intent.putExtra("quest_id", DataUtils.getString(map, "question_id"));
		// Marks the detail as type 2 before it is attached to the intent.
		replyDetail.doctorType = 2;
		String phone = FDSharedPreferencesUtil.get(this,"CalreTo","member_ids");
		intent.putExtra("detail", replyDetail);
		startActivity(intent);
	}
	
	// 一键支付请求
	public void getDefaultPay() {
		// Parameters pair with values by position; "refer" is fixed to "history" and "IP" comes
		// from getPsdnIp.
		String[] key = new String[] {"client_key","device_id","token","doc_id","member_id","subject_id","question_id","refer","IP"};
		getData();
		String[] value = { "YOUR_CLIENT_KEY", device_id,token,doc_id,
				member_id, subject_id, question_id,"history", getPsdnIp() };
		NetManagement.getNetManagement(this).getString(payHandler, key, value,
				Interfaces.CHECK_ONE_REPLY, null);
	}
	/*一键支付请求 Handler*/
	Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			switch (msg.what) {
			case 2002:
				// The status is read from the raw response string through StringUtil.getValues;
				// -10001 is ignored, and -10002 forces login as in dataHandler.
				if ("10001".equals(StringUtil.getValues(message))) {
					System.out.println("扣费成功");
				} else if ("-10001".equals(StringUtil.getValues(message))) {

				} else if ("-10002".equals(StringUtil.getValues(message))) {
					FDToastUtil.show(AnswerList.this, R.string.relogin);
					startActivity(new Intent(AnswerList.this, LoginActivity.class));
					finish();
				} else if ("-10004".equals(StringUtil.getValues(message))) {
					FDToastUtil.show(AnswerList.this, "系统错误,请稍后重试");

				}
				break;
			}
		}
	};

	/*获取本机IP*/
	public static String getPsdnIp() {
		try {

			// Returns the first non-loopback IPv4 address across all interfaces in enumeration
			// order; an exception or no match yields an empty string.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {

		}
		return "";
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_item_ll:
		
			break;
		}
		
	}
}

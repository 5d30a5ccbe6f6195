/*
 * Shows the message history of one consultation between a member and a doctor, loaded page by page
 * from the server. onCreate sets up the list, reads the ReplyDetail from the launching intent,
 * collects the request parameters, and asks for page 0. The reply reaches the handler, which turns
 * each record into a ChatBean and rebuilds the ReferAdapter. Pulling the list down raises page and
 * asks for the next page, whose items go above those already shown. The chat button opens
 * ChatWithDoctorActivity when the "loging" preference is "true", and the login screen otherwise.
 */
package com.norterix.net.microsearchclient.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.BitmapUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.ReferAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.HttpFileDownloadTool;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
  * Reply details
  *
  */
public class TempActivity3 extends Activity implements XListView.IXListViewListener, View.OnClickListener {
	XListView xListView;
	/**
	 * Holds the messages of every page loaded so far; only a reply for page 0 empties it.
	 */
	ArrayList<ChatBean> totals = new ArrayList<ChatBean>();
	ReferAdapter referAdapter;
	Button btn_chat;
	private ReplyDetail mDetail;
	Intent intent;

	private String doctor_id;
	
    private String client_key;
	private String device_id;
	private String token;
	private String member_id;
	
	private String user_id;
	
	private final String count_per_page = "10";
	/**
	 * '0'-'0' evaluates to 0, so the first request asks for page 0; onRefresh raises it by one
	 * before each later request.
	 */
	int page ='0'-'0';

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_chat3);
		initView();
		// This order is required: getData reads fields of mDetail, which getI sets, and
		// getConsultDetail sends the values that getData fills in.
		getI();
		getData();
		getConsultDetail();
	}
	
	private void initView(){
		xListView = (XListView) findViewById(R.id.xtzx_listview);
		xListView.setDividerHeight(0);
		xListView.setPullRefreshEnable(true);
		// Footer loading stays off because onLoadMore has no body; older pages come only through
		// pull-to-refresh.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		btn_chat=(Button) findViewById(R.id.btn_chat);
		btn_chat.setOnClickListener(this);
		btn_chat.setBackgroundDrawable(BitmapUtil.newSelector(this, btn_chat.getBackground()));
	}
	
	/**
	 * 图片格式
	 */
	boolean isImage(String mes){
		String[]img = {".jpeg",".jpg",".png",".gif"};
		for(int i=0;i<img.length;i++){
			if(mes.endsWith(img[i])){
				return true;
			}
		}
		return false;
	}
	
	private String good;
	private String star;
	private String position;
	private String hospital;
	
	public void getI(){
		intent = getIntent();
		// Callers must put a ReplyDetail under "detail", because getData reads its fields
		// directly.
		mDetail = (ReplyDetail) intent.getParcelableExtra("detail");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication app= (BaseApplication) getApplication();
		app.setPublicTitle(this, "解答详情");
	}
	
	private void getData() {
		client_key = "ji9o3d6q";
		device_id = FDOtherUtil.getUUID(this);
		token =FDSharedPreferencesUtil.get(this, "CalreTo", "tokens");
		member_id = FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids");
		doctor_id = String.valueOf(mDetail.docId);
		// user_id is the member of this consultation, while member_id is the logged-in member read
		// from preferences.
		user_id = String.valueOf(mDetail.memberId);
	}
	
	/**
	 * 咨询、回复详情接口
	 */
	public void getConsultDetail(){
		// keys and values are matched by position, so both arrays must keep the same order; page
		// is sent as a decimal string.
		String[] keys = new String[] { "client_key", "device_id", "token",
				"member_id", "user_id", "doctor_id", "page", "count_per_page" };
		String[] values = new String[] { client_key, device_id, token,
				member_id, user_id, doctor_id, page+"", count_per_page };
		NetManagement.getNetManagement(this).getJson(handler, keys, values, Interfaces.CONSULT_HISTORY_DETAILS, "");
	}
	
	@SuppressWarnings("unchecked")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			
			// The handler acts only on what == 2002. There, state "10001" means success, "-10002"
			// sends the user to log in again, "-10004" shows a system error, and "-10001" does
			// nothing.
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			switch (msg.what) {
			case 2002:
				xListView.stopRefresh();
				if ("10001".equals(DataUtils.getString(res, "state"))) {
					/* 分页 */
					ArrayList<HashMap<String, Object>> hashMaps = (ArrayList<HashMap<String, Object>>) res
							.get("list");
					int total_page=DataUtils.getInt(res, "total_page");
					// Pull-to-refresh stays on only while a later page exists. With total_page 3
					// it stays on at pages 0 and 1, and at page 2 it turns off, because 3-1 > 2 is
					// false.
					if(total_page-1>page){
						xListView.setPullRefreshEnable(true);
					}else{
						xListView.setPullRefreshEnable(false);
					}
					if(page==0){
						totals.clear();
					}
					for (int i = 0; i < hashMaps.size(); i++) {
						HashMap<String, Object> hashMap = hashMaps.get(i);
						final ChatBean chatBean = new ChatBean();
						// A record whose is_who is "user" becomes who "1" with the user's avatar;
						// any other value is treated as the doctor, "2", with doctor_head.
						if ("user".equals(DataUtils.getString(hashMap, "is_who"))) {
							chatBean.setWho("1");
							chatBean.setUser_head(DataUtils.getString(hashMap,"user_head"));
						} else {
							chatBean.setWho("2");
							chatBean.setUser_head(DataUtils.getString(hashMap,"doctor_head"));
						}
						chatBean.setName(DataUtils.getString(hashMap, "doctor_name"));
						final String message = DataUtils.getString(hashMap, "message");
						chatBean.setContent(message);
						String msg_type=DataUtils.getString(hashMap, "msg_type");
						// voice messages: download the audio file in the background
						if("3".equals(msg_type)){
							new Thread() {
								@Override
								public void run() {
									// The bean gets the local path from downLoadFile only when
									// this thread finishes, so its voice stays unset until then.
									String cache = HttpFileDownloadTool.downLoadFile(message);
									chatBean.setVoice(cache);
								}
							}.start();
						}
						chatBean.setType(msg_type);
						chatBean.setDoc_type(mDetail.docTypeStr());
						chatBean.setDoc_id(mDetail.docIdStr());
						// Overwrites the doctor_name set from the record with the doctor name from
						// the ReplyDetail.
						chatBean.setName(mDetail.doctorName);
						chatBean.setGood(good);
						chatBean.setHospital(hospital);
						chatBean.setPosition(position);
						chatBean.setStar(star);
						// Inserting at index 0 reverses each page: records A, B, C are stored as
						// C, B, A, and a later page lands above everything already loaded.
						totals.add(0, chatBean);
					}
					// A new adapter is built for each reply, wrapping the same totals list.
					referAdapter = new ReferAdapter(totals, TempActivity3.this, "0");
					xListView.setAdapter(referAdapter);
					// Scrolls to the bottom of the conversation; for pages after the first, the
					// scroll below jumps back to the top, where the newly added items are.
					xListView.setSelection(referAdapter.getCount() - 1);
					Date data = new Date();
					SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
					String update = fm.format(data);
					// Saves the time of this refresh, formatted as "MM-dd HH:mm:ss", under the key
					// historytrade_update.
					FDSharedPreferencesUtil.save(TempActivity3.this, "CalreTo", "historytrade_update", update);
					referAdapter.notifyDataSetChanged();
					if(page>0){
						xListView.setSelection(0);
					}
					
				}else if ("-10001".equals(StringUtil.getValues(res.get("state")+""))) {
					
				 } else if("-10002".equals(StringUtil.getValues(res.get("state")+""))){
					FDToastUtil.show(TempActivity3.this, R.string.relogin);
					startActivity(new Intent(TempActivity3.this,LoginActivity.class));
					finish();
				} else if("-10004".equals(StringUtil.getValues(res.get("state")+""))){
					FDToastUtil.show(TempActivity3.this, "系统错误,请稍后重试");
				}
				break;
			}
		}
	};
	
	/**
	 * 聊天
	 */
	public void goto_chat(View v)
	{
		Intent intent = new Intent();
		if ("true".equals(FDSharedPreferencesUtil.get(this, "CalreTo", "loging")))
		{
			intent.putExtra("detail", mDetail);
			intent.setClass(TempActivity3.this, ChatWithDoctorActivity.class);
		}
		else
		{
			intent.setClass(TempActivity3.this, LoginActivity.class);
		}
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Pulling down fetches the next, older page instead of reloading, so the first pull sends
		// page 1.
		page++;
		getConsultDetail();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_chat:
				Intent intent = new Intent();
				if ("true".equals(FDSharedPreferencesUtil.get(this, "CalreTo", "loging")))
				{
					intent.putExtra("detail", mDetail);
					intent.setClass(TempActivity3.this, ChatWithDoctorActivity.class);
				}
				else
				{
					intent.setClass(TempActivity3.this, LoginActivity.class);
				}
				startActivity(intent);
				break;
		}
		
	}
	
}

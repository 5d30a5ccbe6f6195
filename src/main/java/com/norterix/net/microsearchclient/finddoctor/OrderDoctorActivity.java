/*
 * Books an appointment with a doctor. onCreate reads the doctor id and name from the intent, then
 * getItemData requests the member's item list through NetManagement. getItemDataHandler turns that
 * reply into the spinner's adapter. Tapping submit with a non-empty time runs loadData, which
 * sends the booking and lets dataHandler act on the returned state. orderDoc posts the same fields
 * as a multipart upload on its own thread and reports back through handleMessage. getLoad
 * refreshes the shared device_id, token, user_id and subject_id fields before each request.
 */
package com.norterix.net.microsearchclient.finddoctor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.BitmapUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.HttpFileUpTool;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderDoctorActivity extends BActivity implements View.OnClickListener,Handler.Callback {

	TextView order_time,order_submit;
	Spinner mSpinner;
	EditText tell_et,expert_et,infor_et;
	Intent intent;
	Handler handler;
	String client_key,device_id,token,from_type,type_id;
	HttpFileUpTool httpFileUpTool;
	NetManagement netManagement;
	String item,projet,subject_id,items_id,user_id;
	/**
	 * Parsed from the "doc_id" string extra and sent as "doctor_id" by both booking paths.
	 */
	private long doc_id=0;
	private SimpleAdapter subjectAdapter;
	
	/**
	 * Backs the spinner adapter. Each map supplies "items_name" for display and "items_id" for the
	 * booking; successful replies are appended, not replaced.
	 */
	ArrayList<HashMap<String, Object>> subject_items = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	BaseApplication.listActivity.add(this);
        setContentView(R.layout.activity_order_doctor);	
        mSpinner=(Spinner) findViewById(R.id.order_project_et);
    	order_submit=(TextView) findViewById(R.id.order_submit);
        order_submit.setOnClickListener(this);
        // Wraps the button's current background in the selector returned by
        // BitmapUtil.newSelector.
        this.order_submit.setBackgroundDrawable(BitmapUtil.newSelector(this, this.order_submit.getBackground()));
        mSpinner.setVisibility(View.VISIBLE);
        intent=getIntent();
        intent.getStringExtra("from_type");
        intent.getStringExtra("type_id");
        // Long.parseLong throws NumberFormatException when the extra is absent or not numeric, so
        // the activity needs a numeric "doc_id".
        doc_id=Long.parseLong(intent.getStringExtra("doc_id"));
        initView();
        // Created on the main thread with this activity as callback, so orderDoc's worker-thread
        // messages run in handleMessage on the UI thread.
        handler = new Handler(this);
        // expert_et is only assigned in initView, so initView must run before this line.
        expert_et.setText(intent.getStringExtra("doc_name"));
        
        //把chooseCity置为false
		FDSharedPreferencesUtil.save(OrderDoctorActivity.this, "CalreTo", "chooseCity", "false");
		
		//获取所学项目
		getItemData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		// Set in onResume so the title is applied again each time the screen returns to the
		// foreground.
		application.setPublicTitle(OrderDoctorActivity.this, "我要预约");
	}
	
	public void initView()
	{
		order_time=(TextView) findViewById(R.id.order_time);
		order_time.setOnClickListener(this);
		tell_et=(EditText) findViewById(R.id.order_tell_et);
		expert_et=(EditText) findViewById(R.id.order_expert_et);
		infor_et=(EditText) findViewById(R.id.order_infor_et);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_time:
				showDateTimePicker(order_time);
			break;
		case R.id.order_submit:
			// Only an exactly empty text is rejected; any picked time lets the booking proceed.
			if("".equals(order_time.getText().toString())){
				FDToastUtil.show(OrderDoctorActivity.this, "预约时间不能为空");
				return;
			} else {
				loadData();
			}
			break;
		}
	}
	
	
	
	public void orderDoc(){
		
		// The upload blocks, so it runs off the UI thread and only hands its result to handler.
		new Thread() {
			@Override
			public void run() {
				super.run();
				
				// 文本字段
				Map<String, String> params = new HashMap<String,String>();
				params.put("client_key", "YOUR_CLIENT_KEY");
				params.put("device_id", FDOtherUtil.getUUID(OrderDoctorActivity.this));
				params.put("token", FDSharedPreferencesUtil.get(OrderDoctorActivity.this, "CalreTo", "tokens"));
				params.put("member_id", FDSharedPreferencesUtil.get(OrderDoctorActivity.this, "CalreTo", "member_ids"));
				params.put("phone", tell_et.getText().toString());
				// The date is read from the "time_tv" preference rather than from order_time's
				// text.
				params.put("date", FDSharedPreferencesUtil.get(OrderDoctorActivity.this, "CalreTo", "time_tv"));
				params.put("doctor_id", String.valueOf(doc_id));
				params.put("detail", infor_et.getText().toString());
				
				//文件字段
	        	Map<String, File> files = new LinkedHashMap<String, File>();
				try {
					// getSelectedItem is null before an adapter is set, which sends an empty
					// items_id. An exception here skips the put, so "items_id" is then absent.
					HashMap<String,Object> data = (HashMap<String, Object>) mSpinner.getSelectedItem();
					
					if (data != null && data.containsKey("items_id")) {
						params.put("items_id", data.get("items_id").toString());
					} else {
						params.put("items_id", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	        	
				try {
					httpFileUpTool = new HttpFileUpTool();
					String s = httpFileUpTool.postMulti(OrderDoctorActivity.this, Interfaces.submitUserAppointmentToDoctor, params, files, "pic[]", "");
					// An empty reply or any exception becomes message 2. Other replies are trimmed
					// and sent as message 1.
					if(s.equals("")){
						handler.sendEmptyMessage(2);
					} else {
						Message msg = new Message();
						msg.what =1;
						msg.obj = s.trim();
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
				
			}
		}.start();
		
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		
		// Only message 1 is acted on; message 2 shows nothing.
		switch (msg.what) {
		case 1:
			String str = msg.obj.toString();
			// -10001 is ignored. -10002 uses contains, so any status containing it sends the user
			// to login and closes this screen.
			if (StringUtil.getValues(str).equals("-10001")) {
			} else if (StringUtil.getValues(str).contains("-10002")) {
				FDToastUtil.show(OrderDoctorActivity.this, R.string.relogin);
				startActivity(new Intent(OrderDoctorActivity.this, LoginActivity.class));
				finish();
			} else if (StringUtil.getValues(str).equals("-10003")) {
				FDToastUtil.show(OrderDoctorActivity.this, "预约失败");
			} else if (StringUtil.getValues(str).equals("-10004")) {
				FDToastUtil.show(OrderDoctorActivity.this, "系统错误，请稍后重试");
			} else if (StringUtil.getValues(str).equals("10001")) {
				FDToastUtil.show(OrderDoctorActivity.this, "预约成功");
				finish();
		    }
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	public void getItemData() {
		netManagement = NetManagement
				.getNetManagement(OrderDoctorActivity.this);
		// keys_1 and values_1 pair up by index. getLoad must run before values_1 is built, because
		// the array copies the fields at that moment.
		String[] keys_1 = { "client_key", "device_id", "token", "user_id", "subject_id"};
		getLoad();
		String[] values_1 = {"YOUR_CLIENT_KEY", device_id , token, user_id, subject_id };
		netManagement.getJson(getItemDataHandler, keys_1, values_1,
				Interfaces.MEMBER_SUB_LIST, null);
	}
	

public void getLoad() {
	device_id = FDOtherUtil.getUUID(OrderDoctorActivity.this);
	token = FDSharedPreferencesUtil.get(OrderDoctorActivity.this,
			"CalreTo", "tokens");
	user_id = FDSharedPreferencesUtil.get(OrderDoctorActivity.this,
			"CalreTo", "member_ids");
	subject_id = getIntent().getStringExtra("subject_id");
	// A null or empty "subject_id" extra falls back to the "items_id" preference.
	if (subject_id == null || "".equals(subject_id)) {
		subject_id = FDSharedPreferencesUtil.get(OrderDoctorActivity.this,
				"CalreTo", "items_id");
	}
}

	public void loadData() {
		String[] keys_1 = { "client_key", "device_id", "token", "member_id",
				"phone", "date", "doctor_id", "detail", "items_id" };
		getLoad();
		// Stays null only if the cast or lookup throws; otherwise it is the selected id or "".
		String items = null;
		try {
			HashMap<String,Object> data = (HashMap<String, Object>) mSpinner.getSelectedItem();
			
			if (data != null) {
				if (data.containsKey("items_id")) {
					items = data.get("items_id").toString();
				} else {
					items ="";
				}
			} else {
				items = "";
			}
		} catch (Exception e) {
		}
		
		// Order must match keys_1, so user_id is sent as "member_id".
		String[] values_1 = { "YOUR_CLIENT_KEY", device_id, token,
				user_id, tell_et.getText().toString(),
				FDSharedPreferencesUtil.get(OrderDoctorActivity.this, "CalreTo", "time_tv"),
				String.valueOf(doc_id), infor_et.getText().toString(), items };
		NetManagement.getNetManagement(OrderDoctorActivity.this).getJson(dataHandler, keys_1, values_1,
				Interfaces.submitUserAppointmentToDoctor, null);
	}

	/**
	 * Built at field initialisation on the main thread, so it handles NetManagement replies there;
	 * only what == 2002 is read.
	 */
	private final Handler dataHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 获取数据
			case 2002:
				HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
				// 获取状态，判断接口请求参数是否完整
				String state = data.get("state").toString().trim();
				if (null != state && !"".equals(state)) {

					// contains plus the exclusion means "10001" counts as success while "-10001",
					// which also contains "10001", does not.
					if (state.contains("10001")
							&& !state.contains("-10001")) {
						FDToastUtil.show(OrderDoctorActivity.this, "预约成功");
						finish();
					} else if (state.equals("-10001")) {
						
					}  else if (state.equals("-10002")) {
						FDToastUtil.show(OrderDoctorActivity.this, R.string.relogin);
						startActivity(new Intent(OrderDoctorActivity.this, LoginActivity.class));
						finish();
					} else if (state.equals("-10003")) {
						// -10003 is only logged, and any other state leaves the screen unchanged.
						Log.d("ww", "系统错误，请稍后重试！");
					}

				}
				break;
			}
		};
	};
	
	private final Handler getItemDataHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取数据
			case 2002:
				HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
				// 获取状态，判断接口请求参数是否完整
				String state = data.get("state").toString().trim();
				if (null != state && !"".equals(state)) {

					// Same success test as dataHandler: a state containing "10001" but not
					// "-10001".
					if (state.contains("10001")
							&& !state.contains("-10001")) {
						ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>) data
								.get("list");

						// Appends to the list the adapter is built on, so entries from earlier
						// replies stay.
						subject_items.addAll(data_list);

						// 获取选择项list属性，创建adapter加载
						List<? extends Map<String, ?>> labels = subject_items;

						int resource = android.R.layout.simple_spinner_item;

						// Binds each map's "items_name" value to the text1 view of the simple
						// spinner row.
						String[] from = new String[] { "items_name" };

						int[] to = new int[] { android.R.id.text1 };

						subjectAdapter = new SimpleAdapter(getApplicationContext(),
								labels, resource, from, to);

						subjectAdapter
								.setViewBinder(new SimpleAdapter.ViewBinder() {

									@Override
									public boolean setViewValue(View view,
											Object data, String textRepresentation) {
										TextView tv = (TextView) view
												.findViewById(android.R.id.text1);
										// Returning false after setting the colour lets
										// SimpleAdapter still fill in the text.
										tv.setTextColor(Color.BLACK);
										return false;
									}
								});

						// Dropdown rows use the platform dropdown layout, while the closed spinner
						// uses simple_spinner_item.
						subjectAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						
						mSpinner.setAdapter(subjectAdapter);

					} else if (state.equals("-10001")) {
						Log.d("ww", "参数不完整");
					} else if (state.contains("-10002")) {
						// Unlike dataHandler, this branch opens LoginActivity without finishing
						// this screen.
						FDToastUtil.show(OrderDoctorActivity.this, "你的账号已过期或在其他地方登录，请重新登录");
						Intent i = new Intent();
						i.setClass(OrderDoctorActivity.this, LoginActivity.class);
						startActivity(i);
						Log.d("ww", "安全验证失败");
					} else if (state.contains("-10003")) {
						Log.d("ww", "系统错误，请稍后重试！");
					}

				}
				break;
			}
		};
	};
}

/*
 * Shows a paged grid of doctors for one subject and switches among three listings: a default list,
 * a keyword search, and a list for the province taken from the stored location. The current mode
 * is kept in showNum ("1", "2" or "3") and the zero-based page in page. Each loader sends its
 * request through NetManagement, and the reply arrives at a Handler that appends rows to the
 * shared list behind FindDoctorAdapter. Pulling down clears the list and reloads page 0 of the
 * current mode, and pulling up moves to the next page. Tapping a doctor may first call a charge
 * endpoint chosen by the mode, then opens that doctor's detail screen.
 */
package com.norterix.net.microsearchclient.finddoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.FindDoctorAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.db.DBManager;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.PixelUtil;
import com.norterix.net.microsearchclient.util.PsdnIPUtil;
import com.norterix.net.microsearchclient.util.StringUtil;
import com.norterix.net.microsearchclient.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 找医生主界面
 * 
 */
@SuppressLint("HandlerLeak")
public class FindDoctorMainActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener ,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener,TextWatcher{
	private static final String CLIENT_KEY = "YOUR_CLIENT_KEY";
	private EditText et_message;
	private GridView finddoctor_listview;
	private TextView findneardoc,input_doc_tv;
	private Button btn_search,btn_cancel;
	/**
	 * Rows shown by the adapter; it is cleared before a new mode or a header refresh, and the
	 * reply handlers append each page to it.
	 */
	private final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private FindDoctorAdapter adapter;
	private ImageView  back_btn;
	/**
	 * total_page is the page count from the last successful reply and limits appending;
	 * SCREEN_WIDTH is passed to the adapter.
	 */
	private int total_page,SCREEN_WIDTH;
	private DBManager dbManager = null;
	private PullToRefreshView pullToRefreshView;
	private final String count_per_page="15";
	/**
	 * Listing mode: "1" default, "2" keyword search, "3" province; the refresh, item-click and
	 * reply code branch on it.
	 */
	private String showNum="";
	/**
	 * Zero-based page index sent with each list request; it is reset to 0 on every mode change and
	 * header refresh.
	 */
	private int page=0;
	private String device_id,token,subject_id,member_id,IP;
	/**
	 * doc_id and key_id are filled from the tapped row just before a charge request; keyword_id
	 * holds the search text.
	 */
	private String doc_id,key_id,keyword_id;
	private String region_id;
	ProgressDialog  mpDialog;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finddoctor_main);
		initView();
    }
	 
	@Override
	protected void onPause() {
		super.onPause();
		KeyBoardUtils.closeKeybord(et_message,FindDoctorMainActivity.this);
	}
	
	
	private void initView(){
		// The subject id from the launching intent goes into every list and charge request.
		subject_id=getIntent().getStringExtra("subject_id");
		SCREEN_WIDTH = PixelUtil.screen_width_px(this);
		IP= PsdnIPUtil.getPsdnIp();
		pullToRefreshView =(PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		input_doc_tv=(TextView)findViewById(R.id.input_doc_tv);
		// The banner stays hidden until the province listing is chosen.
		input_doc_tv.setVisibility(View.GONE);
		dbManager=new DBManager(FindDoctorMainActivity.this);
		et_message=(EditText)findViewById(R.id.et_message);
		et_message.addTextChangedListener(this);
		finddoctor_listview=(GridView)findViewById(R.id.finddoctor_listview);
		adapter = new FindDoctorAdapter(FindDoctorMainActivity.this,list,SCREEN_WIDTH);
		finddoctor_listview.setAdapter(adapter);
		finddoctor_listview.setOnItemClickListener(this);
		btn_search=(Button)findViewById(R.id.btn_search);
		btn_cancel=(Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		findneardoc=(TextView)findViewById(R.id.findneardoc);
		btn_search.setOnClickListener(this);
		findneardoc.setOnClickListener(this);
		back_btn=(ImageView)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		et_message.requestFocus();
		// Loads page 0 of the default listing, which also sets the mode to "1".
		getDefaultDoctorList();
	}
	Handler mHandler = new Handler() {
	public void handleMessage(Message msg) {
		// Both refresh indicators stop on every message, before the what value is checked.
		pullToRefreshView.onFooterRefreshComplete();
		pullToRefreshView.onHeaderRefreshComplete();
		switch (msg.what) {
		case 2002:
			@SuppressWarnings("unchecked")
			HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
			String state = DataUtils.getString(res, "state").toString().trim();
			// Success requires "10001" without "-10001", because "-10001" itself contains "10001".
			if (state.contains("10001") && !state.contains("-10001")) {
				// The cast assumes the reply stores total_page as an Integer.
				total_page = ((Integer) res.get("total_page")).intValue();
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) res.get("list");
				if (data == null) {
					// In keyword mode an empty list gets a search-specific message; the other
					// modes get the generic no-data text.
					if("2".equals(showNum)){
						Toast.makeText(FindDoctorMainActivity.this, "您搜索的医生不存在，请输入医生其它相关信息", Toast.LENGTH_SHORT).show();
					}else{
					FDToastUtil.show(FindDoctorMainActivity.this, R.string.no_data);
					}
				}
				if (data != null) {
					// A page is appended only while it is within range: with total_page 3, pages 0
					// to 2 are added and page 3 is dropped.
					if ((total_page - 1) >= page) {
						list.addAll(data);
						adapter.notifyDataSetChanged();
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				// -10002 sends the user to login and closes this screen; any other failure state
				// leaves the list unchanged.
				if (state.contains("-10002")) {
					startActivity(new Intent(FindDoctorMainActivity.this,LoginActivity.class));
					finish();
				} 
			}
			break;
		}
	}
};
	private void getData(){
		// Rereads the device id and stored login values before each request, so every request
		// carries the current token and member id.
		device_id=FDOtherUtil.getUUID(FindDoctorMainActivity.this);
		token=FDSharedPreferencesUtil.get(FindDoctorMainActivity.this,"CalreTo", "tokens");
		member_id=FDSharedPreferencesUtil.get(FindDoctorMainActivity.this,"CalreTo", "member_ids");
	}
	/**
	 * 默认
	 */
	private void getDefaultDoctorList(){
		String[] keys = { "client_key", "device_id", "token", "member_id","subject_id","page","count_per_page" };
		getData();
		// The mode is set before the request goes out, so a reply or tap that arrives later sees
		// mode "1".
		showNum="1";
		// Values are positional and must stay in the same order as keys above.
		String[] values = { CLIENT_KEY,device_id,token,member_id,subject_id,page+"", count_per_page };
		NetManagement.getNetManagement(FindDoctorMainActivity.this).getJson(mHandler, keys, values, Interfaces.DEFAULT_DOCTOR_SORT, "");
	}
	/**
	 * 智能搜索查询
	 */
	public void searchKeyLoaData() {
		String nameStr =FDSharedPreferencesUtil.get(FindDoctorMainActivity.this, "CalreTo", "loc_city");
		String name = "";
		// Takes the text before the first "省": "X省Y市" gives "X". Without that character the name
		// stays empty.
		if(nameStr.contains("省")){
			String[] names=nameStr.split("省");
			name=names[0];
		}
		region_id = dbManager.getRovinceRovinceIdByID(name);
		// The trimmed search text is sent as msg, and the province id is sent alongside it.
		keyword_id=et_message.getText().toString().trim();
		String[] keys = { "client_key", "device_id", "token", "member_id","subject_id","province_id","msg","page","count_per_page" };
		getData();
		String[] values = { CLIENT_KEY,device_id,token,member_id,subject_id,region_id,keyword_id+"",page+"", count_per_page };
		NetManagement.getNetManagement(FindDoctorMainActivity.this).getJson(mHandler, keys, values, Interfaces.KEYWORD_DOCTOR_SORT, "");
	}
	 /**
	  * Reply handler for the region list. Like mHandler, it checks the state before
	  * reading total_page.
	  */
	 Handler findNearDocListHandler = new Handler() {
			public void handleMessage(Message msg) {
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
				switch (msg.what) {
				case 2002:
					@SuppressWarnings("unchecked")
					HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
					String state = DataUtils.getString(res, "state").toString().trim();
					// Any state that is not a plain success ends handling here; only -10002 also
					// redirects to login.
					if (!state.contains("10001") || state.contains("-10001")) {
						if (state.contains("-10002")) {
							startActivity(new Intent(FindDoctorMainActivity.this,LoginActivity.class));
							finish();
						}
						break;
					}
					total_page =   ((Integer) res.get("total_page")).intValue();
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) res.get("list");
					if (data == null) {
						FDToastUtil.show(FindDoctorMainActivity.this, "暂无数据");
					}
					if (data != null) {
						// Same page guard as mHandler, but the adapter is refreshed even when the
						// page is out of range.
						if ((total_page-1) >= page) {
							list.addAll(data);
						}
						adapter.notifyDataSetChanged();
					}
					if("1".equals(showNum)){
						input_doc_tv.setText("根据您的寻找条件,请您选择咨询医生");
						mpDialog = new ProgressDialog(FindDoctorMainActivity.this);
						mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mpDialog.setTitle("温馨提示");
						mpDialog.setMessage("根据您的寻找条件，请您选择咨询医生");
						mpDialog.setIndeterminate(false);         
						mpDialog.setCancelable(true);
						mpDialog.show();
					       Thread  thread = new Thread() 
					        { 
					          public void run() 
					          { 
					            try 
					            { 
					              sleep(2000);// 线程休眠2000ms，也就是2s 
					            } 
					            catch (InterruptedException e) 
					            { 
					              e.printStackTrace(); 
					            } 
					           mpDialog.dismiss();//2s后关闭提示对话框 
					         } 
					       }; 
					       thread.start(); 
					}else if("3".equals(showNum)){
					  input_doc_tv.setText("系统检测到: 您在"+FDSharedPreferencesUtil.get(FindDoctorMainActivity.this, "CalreTo", "loc_city")
						+FDSharedPreferencesUtil.get(FindDoctorMainActivity.this, "CalreTo", "loc_cityName")
						+FDSharedPreferencesUtil.get(FindDoctorMainActivity.this, "CalreTo", "loc_name")+",我们为您推荐如下医生");
					  input_doc_tv.setTextColor(0xff4b4b4b);
					}
					break;
				}
			}
		};
	/**
	 * 查找用户所在省份的推荐医生
	 * 
	 */
	public void findNearDocLoaData() {
		String nameStr =FDSharedPreferencesUtil.get(FindDoctorMainActivity.this, "CalreTo", "loc_city");
		String name = "";
		if(nameStr.contains("省")){
			String[] names=nameStr.split("省");
			name=names[0];
		}
	    region_id = dbManager.getRovinceRovinceIdByID(name);
		keyword_id=et_message.getText().toString();
		// Unlike the keyword search, this request sends only the province and no search text.
		String[] keys = { "client_key", "device_id", "token", "member_id","subject_id","province_id","page","count_per_page" };
		getData();
		String[] values = { CLIENT_KEY,device_id,token,member_id,subject_id,region_id,page+"",count_per_page };
		NetManagement.getNetManagement(FindDoctorMainActivity.this).getJson(findNearDocListHandler, keys, values, Interfaces.REGION_DOCTOR_SORT, "");
	}
	/**
	 * 扣费接口结果处理
	 */
    Handler payHandler=new Handler(){
		public void handleMessage(Message msg) {
    		// The charge reply arrives as a raw string, and each branch compares the status that
    		// StringUtil.getValues extracts from it.
    		String result=(String) msg.obj;
    		 switch (msg.what) {
        		case 2002:
        			// Success is only logged; -10001 has no action; -10002 forces login and
        			// closes; -10004 shows an unavailable notice.
        			if("10001".equals(StringUtil.getValues(result))){
        				System.out.println("扣费成功");
        			}else if("-10001".equals(StringUtil.getValues(result))){

        			}else if("-10002".equals(StringUtil.getValues(result))){
        				FDToastUtil.show(FindDoctorMainActivity.this, R.string.relogin);
        				startActivity(new Intent(FindDoctorMainActivity.this,LoginActivity.class));
        				finish();
        			}else if("-10004".equals(StringUtil.getValues(result))){
        				FDToastUtil.show(FindDoctorMainActivity.this, R.string.server_not_available);
        			}
    		 }
		}
	};
	/**
	 * 智能搜索支付接口
	 */
	public void getKeywordPay(){
		// The keyword charge also sends the tapped row's keyword_id, which the other two charge
		// calls leave out.
		String[] keys = {"client_key","device_id","token","member_id","subject_id","doctor_id","IP","keyword_id"};
		getData();
		String[] values = {CLIENT_KEY,device_id,token,member_id,subject_id,doc_id,IP,key_id};
		NetManagement.getNetManagement(FindDoctorMainActivity.this).getString(payHandler, keys, values, Interfaces.KEYWORD_USER_CLICK_PAY, null);
	}
	/**
	 * 附近推荐支付接口
	 */
	public void getNearPay(){
		String[] keys = {"client_key","device_id","token","member_id","subject_id","doctor_id","IP"};
		getData();
		String[] values = {CLIENT_KEY,device_id,token,member_id,subject_id,doc_id,IP};
		NetManagement.getNetManagement(FindDoctorMainActivity.this).getString(payHandler, keys, values, Interfaces.REGION_USER_CLICK_PAY, null);
	}
	/**
	 * 默认推荐支付接口
	 */
	public void getDefaultPay(){
		String[] keys = {"client_key","device_id","token","member_id","subject_id","doctor_id","IP"};
		
		getData();
		String[] values = {CLIENT_KEY,device_id,token,member_id,subject_id,doc_id,IP};
		NetManagement.getNetManagement(FindDoctorMainActivity.this).getString(payHandler, keys, values, Interfaces.DEFAULT_USER_CLICK_PAY, null);
	}
 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// is_pay and doc_id are read from the tapped row before any request, so doc_id is
			// already set when a charge call builds its values.
			String is_pay =DataUtils.getString(list.get(position), "is_pay").toString().trim();
			doc_id=DataUtils.getString(list.get(position), "doc_id").toString().trim();
			// A charge is made only when is_pay is "1", and the endpoint follows the current mode.
			if("1".equals(is_pay)){
				if("1".equals(showNum)){//默认
					getDefaultPay();
				}else if("2".equals(showNum)){
					key_id=DataUtils.getString(list.get(position), "keyword_id").toString().trim();
					if(key_id!=null){
					   getKeywordPay();
					}
				}else if("3".equals(showNum)){
					getNearPay();
				}
			}
			// The detail screen opens without waiting for the charge reply, because the charge
			// request runs asynchronously.
			if(list.size()>0){
		    Intent intent = new Intent(this, DoctorInformationActivity.class);
	 		intent.putExtra("detail", AppDataUtil.loadDetail(list.get(position)));
	 		// Calls toString on is_authen, so a row without that key throws, and the catch below
	 		// ends the tap without opening details.
	 		intent.putExtra("is_authen", list.get(position).get("is_authen").toString());
			startActivity(intent);
			}
		} catch (Exception e) {
			// Any failure while reading the row or starting the screen is only printed, and the
			// tap does nothing further.
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			
			break;
		case R.id.findneardoc://附近推荐的医生
			 // The province listing runs only when external storage reports MEDIA_MOUNTED;
			 // otherwise only a toast is shown.
			 String sdcard = Environment.getExternalStorageState();
		        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
		        	showNum="3";
		        	list.clear();
		        	page=0;
		        	// Clearing the text triggers onTextChanged, which hides the cancel button.
		        	et_message.setText("");
		        	input_doc_tv.setVisibility(View.VISIBLE);
					findNearDocLoaData();
					KeyBoardUtils.closeKeybord(et_message, FindDoctorMainActivity.this);
					et_message.setText("");
		        } else {
		        	FDToastUtil.show(this, "您的SDCard无效");
		        }
			break;
		case R.id.btn_cancel:
			// Cancel returns to page 0 of the default listing and empties the search box.
			page=0;
			list.clear();
			getDefaultDoctorList();
			btn_cancel.setVisibility(View.GONE);
			KeyBoardUtils.closeKeybord(et_message, FindDoctorMainActivity.this);
			et_message.setText("");
			break;
		case R.id.btn_search:
			// Blank or whitespace-only input is rejected before any state changes.
			if("".equals(et_message.getText().toString().trim())){
				FDToastUtil.show(FindDoctorMainActivity.this,"请输入关键字");
			}else{
				list.clear();
				page=0;
				showNum="2";
				searchKeyLoaData();
				input_doc_tv.setVisibility(View.GONE);
				KeyBoardUtils.closeKeybord(et_message, FindDoctorMainActivity.this);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
 		// The page is advanced before reloading, so the current mode's loader requests the next
 		// page.
 		page++;
		if("1".equals(showNum)){
			getDefaultDoctorList();
		}else if("2".equals(showNum)){
			searchKeyLoaData();
		}else if("3".equals(showNum)){
			findNearDocLoaData();
		}
		// The indicators are stopped at once; the reply handler stops them again when data
		// arrives.
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Clearing before the reload keeps rows from being duplicated when page 0 comes back.
		list.clear();
		page=0;
		if("1".equals(showNum)){
			getDefaultDoctorList();
		}else if("2".equals(showNum)){
			searchKeyLoaData();
		}else if("3".equals(showNum)){
			findNearDocLoaData();
		}
		// Notifying right after the clear empties the grid while the new page is loading.
		adapter.notifyDataSetChanged();
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The cancel button is visible only while the trimmed text is non-empty.
		if(!"".equals(s.toString().trim())){
			btn_cancel.setVisibility(View.VISIBLE);
		}else{
			btn_cancel.setVisibility(View.GONE);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	
}

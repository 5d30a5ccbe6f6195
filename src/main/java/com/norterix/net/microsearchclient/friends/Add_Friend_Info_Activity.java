/*
 * Shows the profile of one user, identified by the "friend_id" intent extra, and offers a button
 * that opens RequestValidateActivity to send a friend request. onCreate reads the extras, binds
 * the views with initView, configures the shared FDImageLoader, then calls getDetails. getDetails
 * builds credential parameters through getData and requests USER_FRIEND_DETAILS, with
 * detailsHandler receiving the reply. detailsHandler fills the text views and the head image from
 * the reply's "friend_list" entries.
 */
package com.norterix.net.microsearchclient.friends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;

public class Add_Friend_Info_Activity extends Activity {
	
	/**
	 * Set to this activity in onCreate; the loader, network and preferences calls all use it, so
	 * it must be assigned before them.
	 */
	Context context;
	private NetManagement netManagement;
	/**
	 * Id of the profile being shown; sent as details_doctor_id in the request and forwarded to
	 * RequestValidateActivity.
	 */
	private String details_doctor_id;
	private String client_key;
	private String device_id;
	private String token;
	private String doc_id;
	private ImageView user_head_iv;
	private TextView nickname_txt;
	private TextView sex_txt;
	private TextView hospital_name_txt;
	private TextView friend_info_age_txt;
	private TextView friend_info_education_txt;
	private TextView friend_info_shanchang_txt;
	private TextView phone_txt;
	private TextView professional_title_txt;
	private TextView region_name_txt;
	private TextView friend_add_tv;
	BaseApplication mApplication;
	/**
	 * Passed through unchanged from the caller to RequestValidateActivity.
	 */
	private String has_add;
	private int position;
	private ArrayList<HashMap<String, Object>> friends;
	private FDImageLoader mFdImageLoader;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化Activity
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_friend__info_);
		
		this.context = Add_Friend_Info_Activity.this;
		friend_add_tv = (TextView)findViewById(R.id.friend_add_tv);
		friend_add_tv.setText("添加好友");
		// The listener reads details_doctor_id and has_add when it is clicked, so it sees the
		// values assigned further down in onCreate.
		friend_add_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Add_Friend_Info_Activity.this, RequestValidateActivity.class);
				// The target is passed as "to_user_id" taken from the "friend_id" extra, together
				// with the has_add state received from the caller.
				intent.putExtra("to_user_id", details_doctor_id);
				intent.putExtra("has_add", has_add);
				Add_Friend_Info_Activity.this.startActivity(intent);
			}
		});
		
		
		netManagement = NetManagement.getNetManagement(context);
		//异步图片框架初始化
		mFdImageLoader = FDImageLoader.getInstance(context);
		// Same loader settings as FriendMsgListActivity applies.
		mFdImageLoader.setBitmapShow(true);
		mFdImageLoader.setImageSubDirInSDCard("msd");
		details_doctor_id = getIntent().getStringExtra("friend_id");
		has_add = getIntent().getStringExtra("has_add");
		position = getIntent().getIntExtra("position", 0);
		// getExtras() is null when the intent carries no extras, in which case this line throws,
		// so callers must supply extras.
		friends = (ArrayList<HashMap<String, Object>>)getIntent().getExtras().get("friends");
		// Views must be bound before getDetails, because detailsHandler writes into them.
		initView();
		// An empty string is passed as the last getJson argument.
		getDetails("");
	}
	
	//开启界面获取全局Application并设置标题
	@Override
	protected void onResume() {
		
		super.onResume();
		// The application is fetched on every resume to set the shared title.
		mApplication = (BaseApplication) getApplication();
        mApplication.setPublicTitle(this, "添加好友");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.friend__info_, menu);
		return true;
	}
	
	/*自定义的方法*/
	/*
	 * 初始化界面
	 * */
	private void initView() {
		user_head_iv = (ImageView) findViewById(R.id.user_head_iv);
		nickname_txt = (TextView) findViewById(R.id.nickname_txt);
		sex_txt = (TextView) findViewById(R.id.sex_txt);
		hospital_name_txt = (TextView) findViewById(R.id.hospital_name_txt);
		friend_info_age_txt = (TextView) findViewById(R.id.friend_info_age_txt);
		friend_info_education_txt = (TextView) findViewById(R.id.friend_info_education_txt);
		friend_info_shanchang_txt = (TextView) findViewById(R.id.friend_info_shanchang_txt);
		phone_txt = (TextView) findViewById(R.id.phone_txt);
		professional_title_txt = (TextView) findViewById(R.id.professional_title_txt);
		region_name_txt = (TextView) findViewById(R.id.region_name_txt);
	}
	
	private void getData() {
		client_key = "client_key";
		device_id = FDOtherUtil.getUUID(context);
		token = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
		// doc_id is the logged-in user's member id, the same preference AddFriendActivity sends as
		// user_id.
		doc_id = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
	}
	
	private void getDetails(String text) {
		String[] keys = {"client_key","device_id","token","doc_id","details_doctor_id"};
		// getData has to fill the fields before the values array copies them.
		getData();
		String values[] = {client_key,device_id,token,doc_id,details_doctor_id};
		netManagement.getJson(detailsHandler, keys, values, Interfaces.USER_FRIEND_DETAILS, text);
	}
	
	private final Handler detailsHandler = new Handler(){
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only message code 2002 is handled; any other code is ignored.
			case 2002:
				HashMap<String, Object> map_data = (HashMap<String, Object>) msg.obj;
				ArrayList<HashMap<String, Object>> friend_list = (ArrayList<HashMap<String, Object>>) map_data.get("friend_list");
				// Each entry overwrites the same views, so with several entries the last one is
				// shown, and an empty list leaves the views as laid out.
				for (HashMap<String, Object> map : friend_list) {
					String url = DataUtils.getString(map, "head_portrait_thmb").trim();
					mFdImageLoader.displayImage(url, user_head_iv);
					nickname_txt.setText(DataUtils.getString(map, "doctor_name").trim());
					sex_txt.setText(DataUtils.getString(map, "sex").trim());
					professional_title_txt.setText(DataUtils.getString(map, "professional_title").trim());
					friend_info_age_txt.setText(DataUtils.getString(map, "birthday").trim());
					friend_info_education_txt.setText(DataUtils.getString(map, "education").trim());
					hospital_name_txt.setText(DataUtils.getString(map, "hospital_name").trim());
					region_name_txt.setText(DataUtils.getString(map, "region_name").trim());
					phone_txt.setText(DataUtils.getString(map, "phone").trim());
					// Unlike the other fields, skilled_illness is shown untrimmed.
					friend_info_shanchang_txt.setText(DataUtils.getString(map, "skilled_illness"));
				}
				
				break;

			default:
				break;
			}
			
		}
	};
	
}

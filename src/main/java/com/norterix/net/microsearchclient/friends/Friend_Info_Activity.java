/*
 * Shows one friend's profile, fetched from the server by the friend's user ID, and lets the user
 * delete that friend or open a chat with them. onCreate reads the ID, a list position and the
 * caller's friend list from the launching intent, binds the views, then calls getDetails, whose
 * reply detailsHandler writes into the text and image views. Deleting removes the row at
 * position-1 from that list, returns the shortened list with result code 1, and sends the delete
 * request, whose reply deleteHandler turns into a toast, a log line or a jump to the login screen.
 * Both requests refresh the session values through getData first.
 */
package com.norterix.net.microsearchclient.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.briveto.net.fastdevelop.utils.FDToastUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.ArrayList;
import java.util.HashMap;

public class Friend_Info_Activity extends Activity implements android.view.View.OnClickListener {
	Context context;
	private TextView friend_add_tv;
	/**
	 * Set from the "to_user_id" intent extra; sent as details_user_id when fetching details and as
	 * to_user_id when deleting.
	 */
	private String details_user_id;//好友的ID
	// 用户信息
	private String token;
	/**
	 * Filled by getData from shared preferences (file "CalreTo", keys "tokens" and "member_ids")
	 * just before each request.
	 */
	private String client_key;
	private String device_id;
	private String member_id;
	private ImageView user_head_iv;//用户头像
	private FDImageLoader mFdImageLoader;
	private TextView nickname_txt;//姓名
	private TextView sex_txt;//性别
	private TextView hospital_name_txt;//所在医院
	private TextView friend_info_age_txt;//年龄
	private TextView friend_info_education_txt;//最高教育程度
	private TextView friend_info_shanchang_txt;//擅长领域
	private TextView phone_txt;//电话
	private TextView professional_title_txt;//职称
	private TextView region_name_txt;//所在城市
	Button sendButton;

	/**
	 * Set only by detailsHandler and forwarded to the chat screen, so it is still null if the send
	 * button is pressed before the details reply arrives.
	 */
	private String friend_name;//好友的名字
	BaseApplication mApplication;
	/**
	 * The caller's list, indexed with position-1 because position counts from 1: position 3
	 * addresses index 2. The default position of 0 would give index -1 and throw.
	 */
	private ArrayList<HashMap<String, Object>> friends;
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_friend__info_);
		context=this;
		friend_add_tv=(TextView) findViewById(R.id.friend_add_tv);
		friend_add_tv.setText("删除好友");
		friend_add_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context).setTitle("确认删除此好友？")  
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			       public void onClick(DialogInterface dialog, int which) {  
			    	   // The row is removed here and the shortened list is handed back through the
			    	   // result intent under the "friends" key.
			    	   friends.remove(position-1);
			    	   Intent intent = new Intent();
			    	   
			    	   //这个intent是传递的ArrayList
			    	   intent.putExtra("friends", friends);
			    	   // The result is set before finish so that it is delivered to the caller
			    	   // with result code 1.
			    	   setResult(1, intent);
			    	   finish();
			    	   deleteFriend(null);
			       }  
			    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			       public void onClick(DialogInterface dialog, int which) {
			    	   
			       }  
			    }).show();//在按键响应事件中显示此对话框 		
			}
		});
		// The shared loader is configured here, before detailsHandler calls displayImage on it.
		mFdImageLoader = FDImageLoader.getInstance(context);
		mFdImageLoader.setBitmapShow(true);
		//设置图片缓存到SD卡的子目录
		mFdImageLoader.setImageSubDirInSDCard("msd");
		details_user_id=getIntent().getStringExtra("to_user_id");
		position=getIntent().getIntExtra("position", 0);
		 @SuppressWarnings("unchecked")
		 ArrayList<HashMap<String, Object>> friend_lists=(ArrayList<HashMap<String, Object>>) getIntent().getExtras().get("friends");  
         friends = friend_lists;  
		initView();
		getDetails("");
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		mApplication = (BaseApplication) getApplication();
		mApplication.setPublicTitle(this, "个人资料");
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.friend__info_, menu);
		return true;
	}
	private void initView(){
		sendButton=(Button) findViewById(R.id.send_msg);
		sendButton.setOnClickListener(this);

		user_head_iv=(ImageView)findViewById(R.id.user_head_iv);
		nickname_txt=(TextView)findViewById(R.id.nickname_txt);
		sex_txt=(TextView)findViewById(R.id.sex_txt);
		hospital_name_txt=(TextView)findViewById(R.id.hospital_name_txt);
		friend_info_age_txt=(TextView)findViewById(R.id.friend_info_age_txt);
		friend_info_education_txt=(TextView)findViewById(R.id.friend_info_education_txt);
		friend_info_shanchang_txt=(TextView)findViewById(R.id.friend_info_shanchang_txt);
		phone_txt=(TextView)findViewById(R.id.phone_txt);
		professional_title_txt=(TextView)findViewById(R.id.professional_title_txt);
		region_name_txt=(TextView)findViewById(R.id.region_name_txt);

	}
	
	private final Handler detailsHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only code 2002 is acted on; any other code leaves the views unchanged.
			switch (msg.what) {
			// 正常返回
				case 2002:
					HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
					ArrayList<HashMap<String, Object>> friend_list = (ArrayList<HashMap<String, Object>>) hashMap.get("friend_list");
					// Each entry overwrites the same views, so with several entries the last one
					// is shown, and an empty list leaves the layout's defaults in place.
					for (HashMap<String, Object> map : friend_list) {
						String url=DataUtils.getString(map, "head_portrait_thumb").trim();
					    mFdImageLoader.displayImage(url, user_head_iv);
						nickname_txt.setText(DataUtils.getString(map, "user_name").trim());
						friend_name=DataUtils.getString(map, "user_name").trim();
						sex_txt.setText(DataUtils.getString(map, "sex").trim());
						professional_title_txt.setText(DataUtils.getString(map, "professional_title").trim());
						friend_info_age_txt.setText(DataUtils.getString(map, "birthday").trim());
						friend_info_education_txt.setText(DataUtils.getString(map, "education").trim());
						hospital_name_txt.setText(DataUtils.getString(map, "hospital_name").trim());
						region_name_txt.setText(DataUtils.getString(map, "region_name").trim());
						phone_txt.setText(DataUtils.getString(map, "phone").trim());
						friend_info_shanchang_txt.setText(DataUtils.getString(map, "skilled_illness"));
					}
					break;
				default:
					break;
			}
		}
	};
	private final Handler deleteHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 正常返回
				case 2002:
					HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
					String state=hashMap.get("state").toString().trim();
					// Any state matching none of the branches below, such as "-10004" or an empty
					// string, is ignored.
					if(state!=null&&!"".equals(state)){
						// "10001" counts as success, while "-10001" also contains "10001", so it
						// is excluded here and reaches the missing-parameter branch.
						if(state.contains("10001")&&!state.contains("-10001")){
							// 删除成功
							FDToastUtil.show(context, "删除成功");
						}else if (state.equals("-10001")) {
							// 参数不完整
							Log.d("searchHandler", "参数不完整");
						}else if (state.equals("-10002")) {
							// 未登录或登录过期
							FDToastUtil.show(Friend_Info_Activity.this, R.string.relogin);
							// The session has expired, so the login screen is opened and this
							// screen is closed.
							startActivity(new Intent(Friend_Info_Activity.this, LoginActivity.class));
							Friend_Info_Activity.this.finish();
						}else if (state.equals("-10003")) {
							// 系统错误，请稍后重试！
							Log.d("searchHandler", "系统错误，请稍后重试！");
						}
					}

					break;
				default:
					break;
			}
		}
	};

	//初始化用户信息
	private void getData(){
		client_key = "YOUR_CLIENT_KEY";
		device_id = FDOtherUtil.getUUID(context); //获取设备ID
		//获取token
		token= FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
		//获取member_id
		member_id= FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
	}
	//获取好友列表详细信息
	private void getDetails(String url){
		// key and value are parallel arrays: key[i] is sent with value[i], so both must keep the
		// same order and length.
		String key[] = {"client_key","device_id","token","member_id","details_user_id"};
		// getData must run before value is built, because value copies the field contents at that
		// moment.
		getData();
		String value[] = {client_key,device_id,token,member_id,details_user_id};
		// 使用NetManagement获取JSON
		NetManagement.getNetManagement(this).getJson(detailsHandler, key, value, Interfaces.USER_FRIEND_DETAILS, url);
	}
	//删除好友
	private void deleteFriend(String url){
		// The server names this parameter to_user_id, but it carries the same ID that getDetails
		// sends as details_user_id.
		String key[] = {"client_key","device_id","token","member_id","to_user_id"};
		getData();
		String value[] = {client_key,device_id,token,member_id,details_user_id};
		// 使用NetManagement获取JSON
		NetManagement.getNetManagement(this).getJson(deleteHandler, key, value, Interfaces.USER_DELETE_FRIEND, url);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.send_msg:
			Intent intent=new Intent();
			// The chat screen reads the friend's row of the caller's list, as the delete step indexes it.
			intent.setClass(this, FriendChattingActivity.class);
			intent.putExtra("friend", friends.get(position-1));
			intent.putExtra("friend_id",details_user_id);
			intent.putExtra("friend_name",friend_name);
			startActivity(intent);
			break;
		}
	}
}

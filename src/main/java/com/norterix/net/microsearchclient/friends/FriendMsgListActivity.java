/*
 * Lists the logged-in user's chat conversations read from the local FriendChatDBUtil store, and
 * opens FriendChattingActivity for the tapped one. initView fetches the rows for the member id
 * saved in preferences. It turns each row into a map keyed for the SimpleAdapter: content, a head
 * URL from the "friends" preferences, name, formatted time and friend id. A ViewBinder then sends
 * image values to FDImageLoader. The list is built once in onCreate and is not reloaded on resume.
 */
package com.norterix.net.microsearchclient.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FriendMsgListActivity extends Activity  implements AdapterView.OnItemClickListener{

	ListView msg_lv;
	FDImageLoader mFdImageLoader;
	
	BaseApplication myApplication;
	
	FriendChatDBUtil friendChatDBUtil;
	
	SimpleAdapter adapter;
	
	/**
	 * Backing list of the SimpleAdapter; it is filled once in initView.
	 */
	ArrayList<HashMap<String, Object>> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化Activity
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_msg_list);
		//初始化界面
		initView();
	}

	//初始化界面
	public void initView(){
		//初始化异步图片框架
		mFdImageLoader = FDImageLoader.getInstance(this);
		//加载图片
		mFdImageLoader.setBitmapShow(true);
		mFdImageLoader.setImageSubDirInSDCard("msd");
		
		friendChatDBUtil = FriendChatDBUtil.getInstance(this);
		data =  new ArrayList<HashMap<String,Object>>();
		// From-keys and view ids pair by position, e.g. "friend_id" goes to R.id.id and
		// "friend_head" to R.id.head_iv.
		adapter = new SimpleAdapter(getApplicationContext(), data, R.layout.activity_msg_list_item, new String[]{"friend_id","name","publish_date","content","friend_head"}, new int[]{R.id.id,R.id.nick_name,R.id.time_tv,R.id.content,R.id.head_iv});
		msg_lv = (ListView)findViewById(R.id.msg_lv);
		msg_lv.setOnItemClickListener(this);
		// Rows are fetched for the member id stored under "member_ids" in the "CalreTo"
		// preferences.
		ArrayList<HashMap<String, Object>> datass = friendChatDBUtil.getMessageList(FDSharedPreferencesUtil.get(this, "CalreTo", "member_ids"));
		System.out.println(datass);
		// Each row must have non-null message, friend_id, friend_name and date_time values, or
		// toString throws.
		for(int i = 0;i < datass.size();i++){
			HashMap<String, Object> temp = new HashMap<String, Object>();
			temp.put("content", datass.get(i).get("message").toString().trim());
			
			if("friend_head".equals("") && "friend_head" == null){
				temp.put("friend_head", "");
			}else{
				// The head URL is looked up by friend id in the "friends" preferences file.
				temp.put("friend_head", getHeadURL(datass.get(i).get("friend_id").toString().trim()));
			}
			temp.put("name", datass.get(i).get("friend_name").toString().trim());
			SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
			// date_time is parsed as milliseconds since the epoch and shown as month-day and time,
			// for example 03-07 14:05:09.
			String update = fm.format(new Date(Long.parseLong(datass.get(i).get("date_time").toString().trim())));
			temp.put("publish_date", update);
			temp.put("friend_id", datass.get(i).get("friend_id") );
			data.add(temp);
		}
		msg_lv.setAdapter(adapter);
		
		// Image views get their value loaded as a URL by FDImageLoader; returning false for other
		// views lets SimpleAdapter bind the text itself.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean bind = false;
				if(view instanceof ImageView){
					String url = data.toString();
					mFdImageLoader.displayImage(url, view);
					bind = true;
				}
				return bind;
			}
		});
	}
	
	public String getHeadURL(String id){
		return FDSharedPreferencesUtil.get(this, "friends", id);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		myApplication = (BaseApplication) getApplication();
		myApplication.setPublicTitle(this, "好友消息");
	}

	//每条消息 监听事件；
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		intent.setClass(this, FriendChattingActivity.class);
		// The friend id is read back from the row's R.id.id text view, which the adapter binds to
		// "friend_id", so that view must stay in the row layout.
		TextView id_text = (TextView) arg1.findViewById(R.id.id);
		TextView name = (TextView) arg1.findViewById(R.id.nick_name);
		HashMap<String, Object> friend = new HashMap<String, Object>();
		friend.put("friend_id", id_text.getText().toString().trim());
		friend.put("user_name", name.getText().toString().trim());
		// The extra is a map with friend_id and user_name keys.
		intent.putExtra("friend", friend);
		startActivity(intent);
	}
}

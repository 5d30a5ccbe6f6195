/*
 * Shows a paged, pull-to-refresh feed of published posts and opens the related friend screens from
 * a drop-down menu. getPublishListByDoctor sends the session values plus page number and page
 * size, and its handler passes the reply to processPublishContentList, which sets totalPage,
 * switches load-more on or off, and hands the post list to loadPublishList. That method keeps the
 * adapter in the list view's tag and either creates it, appends to it, or replaces its rows, then
 * stores the refresh time that onRefresh later shows. onRefresh resets pageIndex to 0 and
 * onLoadMore increments it before requesting. A post sent from SendPublishActivity with result 1
 * triggers addNewPublish, which fetches only the newest post and puts it first.
 */
package com.norterix.net.microsearchclient.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.BitmapUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.friends.adapter.FriendsPublishListAdapter;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MainFriendsActivity extends Activity implements XListView.IXListViewListener,View.OnClickListener {
    BaseApplication myApplication;
	final String TAG = this.getClass().getCanonicalName();
	XListView publishListView;
	FriendsPublishListAdapter adapter;
	/**
	 * Zero-based page requested next; reset to 0 by onRefresh and incremented by onLoadMore.
	 */
	int pageIndex = 0 ;
	int count_per_page = 10;
	/**
	 * Page count reported by the server; keeps its last value when a reply lacks
	 * content_total_page.
	 */
	int totalPage = 0;
	int SCREEN_WIDTH;
	int SCREEN_HIGHT;
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	public static MainFriendsActivity friendsActivity;
	TextView title_nohome_tv;
	ImageView btn_friend_menu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_friends_main);
		SCREEN_WIDTH =getResources().getDisplayMetrics().widthPixels;
		SCREEN_HIGHT = getResources().getDisplayMetrics().heightPixels;
		publishListView = (XListView) this.findViewById(R.id.friends_publish_lv);
		// Load-more stays off until a reply reports more pages after the current one.
		publishListView.setPullLoadEnable(false);
		publishListView.setPullRefreshEnable(true);
		publishListView.setXListViewListener(this);
		publishListView.setVerticalScrollBarEnabled(false);
		publishListView.setCacheColorHint(0);
		title_nohome_tv = (TextView) findViewById(R.id.tv_back_public_title);
		btn_friend_menu = (ImageView) findViewById(R.id.btn_friend_menu);
	btn_friend_menu.setOnClickListener(this);
	btn_friend_menu.setBackgroundDrawable(BitmapUtil.newSelector(this,
				btn_friend_menu.getBackground()));
		friendsActivity = this;
		// The first load passes isLoadMore false, so loadPublishList creates the adapter.
		getPublishListByDoctor(false);
	}
	public void onClick_publish_btn(View v){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SendPublishActivity.class);
		startActivity(intent);
	}
	public void onclick_verification_btn(View v){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), RequestMsgActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		myApplication = (BaseApplication) getApplication();
		myApplication.setPublicTitle(this, getResources().getString(R.string.vsun_circle));
	}
	
	/**
	 * 刷新朋友消息列表
	 * @param hashMaps
	 * @param isLoadMore
	 */
	@SuppressWarnings("unchecked")
	public void loadPublishList(List<Map<String, Object>> hashMaps,boolean isLoadMore) {
		// Three cases, decided by the adapter held in the view's tag: a load-more with an adapter
		// appends the new rows; no adapter yet (even for a load-more) creates one and stores it in
		// the tag; an existing adapter on refresh has its rows cleared and replaced.
		if(isLoadMore&&publishListView.getTag()!=null)
		{
			FriendsPublishListAdapter adapter = (FriendsPublishListAdapter)publishListView.getTag();
			adapter.hashMaps.addAll(hashMaps);
			adapter.notifyDataSetChanged();
		}
		else if(publishListView.getTag()==null)
		{
			FriendsPublishListAdapter adapter = new FriendsPublishListAdapter(this, hashMaps, SCREEN_WIDTH, SCREEN_HIGHT);
			publishListView.setAdapter(adapter);
			publishListView.setTag(adapter);
		}
		else
		{
			FriendsPublishListAdapter adapter = (FriendsPublishListAdapter)publishListView.getTag();
			adapter.hashMaps.clear();
			adapter.hashMaps.addAll(hashMaps);
			adapter.notifyDataSetChanged();
		}

		// The stamp holds month, day and time, e.g. "03-07 14:05:09", and onRefresh reads it back
		// to show the last update time.
		SimpleDateFormat fm = new SimpleDateFormat("MM-dd HH:mm:ss");
		String update = fm.format(System.currentTimeMillis());
		FDSharedPreferencesUtil.save(this,
				"CalreTo",
				"Maifriends_update",
				update);
	}
	
	public void loadPublishList(List<Map<String, Object>> hashMaps) {
		// This overload stores the adapter in the field, not in the view's tag, so the
		// two-argument overload still sees no adapter afterwards.
		adapter = new FriendsPublishListAdapter(this, hashMaps, SCREEN_WIDTH, SCREEN_HIGHT);
		this.publishListView.setAdapter(adapter);
	}

	public void onClick_My_Friends(View v){
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MyFriendListActivity.class);
		startActivity(intent);
	}
	public List<HashMap<String, Object>> initFriendsMessage() {
		// Builds ten rows with fixed sample values and nicknames numbered 0 to 9; "head_img" is
		// written three times with the same value.
		List<HashMap<String, Object>> hashMaps = new ArrayList<HashMap<String, Object>>();
		int count = 10;
		for (int i = 0; i < count; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("head_img", R.drawable.icon);
			map.put("nickname", "张医生 " + i);
			map.put("publish_date", "2014-02-21 10:30");
			map.put("content", "长大客户对方会加快和德国空军发挥高科技对方.");
			map.put("content_imgs", null);
			map.put("head_img", R.drawable.icon);
			map.put("head_img", R.drawable.icon);
			hashMaps.add(map);
		}
		return hashMaps;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * 处理发布内容列表数据
	 * @param data
	 * @param isLoadMore
	 */
	@SuppressWarnings("unchecked")
	public void processPublishContentList(Object data,boolean isLoadMore){
		Map<String,Object> dataMap=null;
		String contentList = "content_reviews";
		String content_total_page = "content_total_page";
		try{
			// A reply that is null or not a map is dropped, and the list is left unchanged.
			dataMap = (Map<String,Object>)data;
			if(dataMap==null)
				return ;
			if(dataMap == null)
				return;
		} catch(Exception e){
			return;
		}

		try{
			Object totalPageObject=dataMap.get(content_total_page);
			// A missing key keeps the earlier totalPage; a non-numeric value throws, is caught
			// below, and skips the rest of the method.
			if(totalPageObject!=null)
				totalPage=Integer.parseInt(totalPageObject.toString());
			// With 3 pages: at pageIndex 1, 3-1=2 > 1, so load-more is enabled; at pageIndex 2, 2
			// > 2 fails, so it is disabled.
			if(totalPage - 1 > pageIndex)
				publishListView.setPullLoadEnable(true);
			else
				publishListView.setPullLoadEnable(false);
			Object object=dataMap.get(contentList);
			// Only an ArrayList under content_reviews reaches loadPublishList; any other type
			// leaves the rows unchanged.
			if(object instanceof ArrayList<?>){
				List<Map<String,Object>> maps = (List<Map<String,Object>>)dataMap.get(contentList);
				try{
					loadPublishList(maps,isLoadMore);
				}catch(Exception e){
					Log.e(TAG,e.getMessage());
				}
			}

		} catch(Exception e){
			Log.e(TAG+"_method_processPublishContentList() error", e.getMessage());
			e.printStackTrace();;
		}
	}
	
	/**
	 * 获取publishList数据
	 * @param isLoadMore
	 */
	public void getPublishListByDoctor(boolean isLoadMore) {
		String key[] = {"client_key","device_id","token","member_id","page","count_per_page"};
		// getUserInfo returns four values matching the first four keys; page and page size are
		// appended to match the last two.
		List<String> strings = getUserInfo();
		strings.add(String.valueOf(pageIndex));
		strings.add(String.valueOf(count_per_page));
		String[] value = strings.toArray(new String[0]);
		String url = Interfaces.USER_CONTENT_LIST;
		String dialogText = null;
		// 创建Handler
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 2001:
					Log.d(TAG,"friends list load start.");
					break;
				case 2002:
					Log.d(TAG,"friends list load success.");
					// 处理Handler结果
					processPublishContentList(msg.obj,isLoadMore);
					break;
				case 2003:
					Log.d(TAG,"friends list load failure.");
					break;
				}
				// Runs after every message, whatever its code, ending both the refresh and the
				// load-more indicators.
				publishListView.stopLoadMore();
				publishListView.stopRefresh();
				return false;
			}
		});
		// 使用NetManagement获取JSON
		NetManagement.getNetManagement(this).getJson(handler, key, value, url, dialogText);;
	}
	public List<String> getUserInfo(){
		Context context = getApplicationContext();
		String client_key = "YOUR_CLIENT_KEY";
		// Colons are removed from the device ID, so "ab:cd" becomes "abcd".
		String device_id = FDOtherUtil.getUUID(context).replace(":", "");//获取设备ID
		String token=FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
		String member_id=FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
		// A mutable ArrayList is returned because callers append the page parameters to it.
		List<String> strings = new ArrayList<String>();
		strings.add(client_key);
		strings.add(device_id);
		strings.add(token);
		strings.add(member_id);
		return strings;
	}

	@Override
	public void onRefresh() {
		String client_update = FDSharedPreferencesUtil.get(this.getApplicationContext(),
				"CalreTo",
				"Maifriends_update");
		publishListView.setRefreshTime(client_update);
		// A refresh starts again from page 0 with isLoadMore false, so the rows are replaced
		// instead of appended.
		pageIndex = 0 ;
		getPublishListByDoctor(false);
	}

	@Override
	public void onLoadMore() {
		// pageIndex is raised before the request, and processPublishContentList compares the new
		// value with totalPage.
		pageIndex++;
		getPublishListByDoctor(true);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_friend_menu:
			View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popupwindow_friend, null);
			LinearLayout ll_verification = (LinearLayout) popupWindow_view
					.findViewById(R.id.ll_verification);
			LinearLayout ll_publish = (LinearLayout) popupWindow_view
					.findViewById(R.id.ll_publish);
			LinearLayout ll_friend = (LinearLayout) popupWindow_view
					.findViewById(R.id.ll_friend);
			// The three menu rows reuse this listener, so their IDs are handled by the cases
			// below.
			ll_verification.setOnClickListener(this);
			ll_publish.setOnClickListener(this);
			ll_friend.setOnClickListener(this);
			PopupWindow pop = new PopupWindow(popupWindow_view,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A background is set so that, with outside touches and focus enabled, tapping outside
			// closes the popup.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.showAsDropDown(title_nohome_tv);

			break;
		case R.id.ll_verification:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), RequestMsgActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_publish:
			Intent intent2 = new Intent();
			intent2.setClass(getApplicationContext(), SendPublishActivity.class);
			// Request code 0 is checked in onActivityResult to pick up a newly sent post.
			startActivityForResult(intent2, 0);
			break;
		case R.id.ll_friend:
			Intent intent3 = new Intent();
			intent3.setClass(getApplicationContext(), MyFriendListActivity.class);
			startActivity(intent3);
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 for request 0 fetches the new post; any other result does nothing.
		if(requestCode == 0 && resultCode == 1)
		{
			addNewPublish();
		}
	}
	
	public void addNewPublish(){
		String key[] = {"client_key","device_id","token","member_id","page","count_per_page"};
		List<String> strings = getUserInfo();
		// Page 0 with a page size of 1 fetches just the newest post.
		strings.add(String.valueOf(0));
		strings.add(String.valueOf(1));
		String[] value = strings.toArray(new String[0]);
		String url = Interfaces.USER_CONTENT_LIST;
		String dialogText = null;
		// 创建Handler
		Handler handler = new Handler(new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 2001:
					Log.d(TAG,"friends list load start.");
					break;
				case 2002:
					Log.d(TAG,"friends list load success.");
					// 处理Handler结果
					HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
					ArrayList<HashMap<String, Object>> friendList = (ArrayList<HashMap<String, Object>>)hashMap.get("content_reviews");
					FriendsPublishListAdapter adapter = (FriendsPublishListAdapter)publishListView.getTag();
					// Falls back to a new, empty adapter when none is stored in the tag.
					if(adapter == null)
						adapter = new FriendsPublishListAdapter(MainFriendsActivity.this, new ArrayList<Map<String,Object>>(), SCREEN_WIDTH, SCREEN_HIGHT);
					// A reply without items adds nothing.
					if (friendList != null && !friendList.isEmpty()) {
						// The newest post is inserted at index 0, so it appears at the top without
						// reloading the other rows.
						adapter.hashMaps.add(0, friendList.get(0));
					}
					adapter.notifyDataSetChanged();
					break;
				case 2003:
					Log.d(TAG,"friends list load failure.");
					break;
				}
				return false;
			}
		});
		// 使用NetManagement获取JSON
		NetManagement.getNetManagement(this).getJson(handler, key, value, url, dialogText);;
	}
	
	/**
	 * 删除发布的信息
	 * @param contentID
	 */
	public void delPublishInfo(String contentID){
		String url = Interfaces.USER_DELETE_CONTENT;
	}
	
	/**
	 * 删除评论信息
	 * @param reviewID
	 */
	public void delReviewInfo(String reviewID){
		String url = Interfaces.USER_DELETE_REVIEW;
	}
	
}

package com.norterix.net.microsearchclient.vsuncircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.RecentNewsAdapter;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.friends.MyFriendListActivity;
import com.norterix.net.microsearchclient.friends.RequestMsgActivity;
import com.norterix.net.microsearchclient.friends.SendPublishActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.view.XListView;
import com.norterix.net.microsearchclient.view.pulltorefresh.PullToRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentNewsFragmnet extends Fragment implements View.OnClickListener,XListView.IXListViewListener,PullToRefreshLayout.OnRefreshListener {
	final  String TAG = getClass().getCanonicalName();
	ListView publishListView ;
	RecentNewsAdapter adapter;
	 TextView title_nohome_tv ;
	BaseApplication myApplication;
	public static RecentNewsFragmnet friendsActivity;
	
	private Button btn_publish;
	
	int pageIndex = 0;
	int count_per_page = 10;
	int totalPage = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

		View view=inflater.inflate(R.layout.recent_news, container,false);
		initView(view);
		return view;
	}
	
	//基础控件声明
	private TextView tv_message;
	private PullToRefreshLayout refresh_view;
	
	int SCREEN_WIDTH,SCREEN_HIGHT;
	private void initView(View view) {
		
		tv_message = (TextView)view.findViewById(R.id.et_message);
		tv_message.setOnClickListener(this);
		//下拉上拉刷新
		refresh_view = (PullToRefreshLayout)view.findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		//屏幕尺寸
		SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		SCREEN_HIGHT = getResources().getDisplayMetrics().heightPixels;
		//消息列表
		publishListView = (ListView) view.findViewById(R.id.content_view);
		publishListView.setVerticalScrollBarEnabled(false);
		publishListView.setCacheColorHint(0);
	
		title_nohome_tv = (TextView) view.findViewById(R.id.tv_back_public_title);
		
		
		friendsActivity=this;
		getPublishListByDoctor(false);
		
		btn_publish = (Button) view.findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(this);
		
	}

	 /**
	  *  发表	 新消息
	  * */
	public void onClick_publish_btn(View v)
	{
		Intent intent=new Intent();		
		intent.setClass(getActivity(), SendPublishActivity.class);
		startActivity(intent);
	} 
	
	 /**
	  *   点击验证好友  弹出好友验证页面
	  * 
	  * **/
	public void onclick_verification_btn(View v)
	{
		Intent intent=new Intent();		
		intent.setClass(getActivity(),RequestMsgActivity.class);
		startActivity(intent);
	}
	

	 /**
	  * 
	  * 加载显示结果
	  * */
	public void loadPublishList(List<Map<String , Object>> hashMaps , boolean isLoadMore){
		
		if( isLoadMore && publishListView.getTag()  != null ){
			
			RecentNewsAdapter adapter2 = (RecentNewsAdapter)publishListView.getTag();
			adapter2.hashMaps.addAll( hashMaps );
			adapter2.notifyDataSetChanged();
			
		}else if( publishListView.getTag()  == null ){
			RecentNewsAdapter adapter2 = new RecentNewsAdapter(getActivity(),hashMaps ,SCREEN_WIDTH, SCREEN_HIGHT);
			publishListView.setAdapter(adapter2);
			publishListView.setTag(adapter2);
		}else{
			RecentNewsAdapter adapter2 = (RecentNewsAdapter)publishListView.getTag();
			adapter2.hashMaps.clear();
			adapter2.hashMaps.addAll( hashMaps );
			adapter2.notifyDataSetChanged();
		}
		SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");//设置日期格式
		String updateDate= df.format(System.currentTimeMillis());      //  System.currentTimeMillis() 返回的当前时间
		FDSharedPreferencesUtil.save(getActivity(), "CalreTo", "Maifriends_update", updateDate);
	}
	
	 /**
	  * 
	  * 把集合中的 结果 存放到列表显示
	  * */
	public void loadPublishList(List<Map<String , Object>> hashMaps ){
		
		 adapter = new RecentNewsAdapter(getActivity(),hashMaps ,SCREEN_WIDTH, SCREEN_HIGHT);
		publishListView.setAdapter(adapter);
		
	}

	public void onClick_My_Friends(View v)
	{
		Intent intent=new Intent();		
		intent.setClass(getActivity(), MyFriendListActivity.class);
		startActivity(intent);
		
	}
	 
	
	 
	public void processPublishContentList(Object data , boolean isLoadMore ){
		String content_total_page = "content_total_page";
		String contentList = "content_reviews";
		Map<String, Object> dataMap = null;
		try{
			dataMap = (Map<String, Object>)data;
			if(dataMap == null || dataMap == null){
				return;
			}
		}catch (Exception e) {
			return;
		}
		
		try{
			
			// 分页处理
			Object totalPageObject = dataMap.get(content_total_page);
			if(totalPageObject != null)
				totalPage = Integer.parseInt(totalPageObject.toString());
			
			if((totalPage -1) > pageIndex){
				refresh_view.setPullLoadEnable(true);
			}else{
				refresh_view.setPullLoadEnable(false);
			}
			Object object = dataMap.get(contentList);
			if(object instanceof ArrayList){
				List<Map<String , Object>> hashMaps = (List<Map<String, Object>>) dataMap.get(contentList);
				try{
					loadPublishList(hashMaps, isLoadMore);
				}catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}catch (Exception e) {
			Log.e(TAG+"_method_processPublishContentList() error", e.getMessage());
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public void JsonParse(Object object)//此处将接口返回content对应的数据传进来
	{
		try {
			// 第一步：获取到JSONArray数组类型
			JSONArray jsonArray = new JSONArray(object);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objectthree = jsonArray.getJSONObject(i);
				objectthree.getString("one");
				objectthree.getString("two");
				objectthree.getString("three");
				objectthree.getString("four");
				objectthree.getString("five");
				objectthree.getString("six");
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
	}

	 /**
	  * 
	  * 获取最新来信或回复列表
	  * */
	public void getPublishListByDoctor(final boolean isLoadMore){

		String[] names = {"client_key","device_id","token","user_id","page","count_per_page"};
		// 添加用户信息
		List<String> valuesList = getUserInfo();
		// 添加了请求分页数据
		valuesList.add(String.valueOf(pageIndex));
		valuesList.add(String.valueOf(count_per_page));
						
		String[] titles = valuesList.toArray(new String[] {});
		
		String title = null;
		String url = Interfaces.USERCONTENTLIST;
		Handler.Callback callback = new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 2001:
						Log.d(TAG, "friends list load start.");
						break;
					case 2002:
						Log.d(TAG, "friends list load success.");
						processPublishContentList(msg.obj,isLoadMore);
						break;
					case 2003:
						Log.d(TAG, "friends list load failure.");
						break;
				}
				return false;
			}
		};
		Handler handler = new Handler(callback);
		NetManagement.getNetManagement(getActivity()).getJson(handler, names, titles, url, title);
	}
	/**
	  * 
	  * 获取用户基本信息
	  * */
	public List<String> getUserInfo() {
		Context context = getActivity();
		// client_key
		String client_keyString = "YOUR_CLIENT_KEY";
		// device_id
		String device_idString = FDOtherUtil.getUUID(context).replace(":", "");
		// token
		String tokenString = FDSharedPreferencesUtil.get(context, "CalreTo", "tokens");
		// user_id
		String user_idString = FDSharedPreferencesUtil.get(context, "CalreTo", "member_ids");
		
		List<String> valuesList = new ArrayList<String>();
		
		valuesList.add(client_keyString);
		valuesList.add(device_idString);
		valuesList.add(tokenString);
		valuesList.add(user_idString);
		
		return valuesList;
	}
	
	@Override
	public void onRefresh() {
		FDSharedPreferencesUtil.get(getActivity(), "CalreTo", "Maifriends_update");
		
		// 初始化页排数
		pageIndex = 0;
		// 加载数据
		getPublishListByDoctor(false);
		
	}
	@Override
	public void onLoadMore() {
		pageIndex = pageIndex+1;
		getPublishListByDoctor(true);
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.et_message:
			Intent intent1=new Intent();		
			intent1.setClass(getActivity(), SendPublishActivity.class);
			startActivityForResult(intent1, 0);
			break;

		case R.id.btn_friend_menu:
			final View view = LayoutInflater.from(getActivity())
					.inflate(R.layout.popupwindow_friend, null);
			LinearLayout ll_verification = (LinearLayout) view
					.findViewById(R.id.ll_verification);
			LinearLayout ll_publish = (LinearLayout) view
					.findViewById(R.id.ll_publish);
			LinearLayout ll_friend = (LinearLayout) view
					.findViewById(R.id.ll_friend);

			ll_verification.setOnClickListener(this);
			ll_publish.setOnClickListener(this);
			ll_friend.setOnClickListener(this);
			final PopupWindow pop = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);
			pop.setFocusable(true);
			pop.showAsDropDown(title_nohome_tv);

			break;
		case R.id.ll_verification:

			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), RequestMsgActivity.class);
			startActivity(intent2);
			break;
		case R.id.ll_friend:
			Intent intent3 = new Intent();
			intent3.setClass(getActivity(), MyFriendListActivity.class);
			startActivity(intent3);
			break;
		case R.id.btn_publish:
			
			Intent intent4=new Intent();		
			intent4.setClass(getActivity(), SendPublishActivity.class);
			startActivityForResult(intent4, 0);
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( requestCode==0 && resultCode == 1)
		{
			addNewPublish();
		}
	}
	
	public void addNewPublish(){
		String[] names = {"client_key","device_id","token","user_id","page","count_per_page"};
		// 添加用户信息
		List<String> valuesList = getUserInfo();
		// 添加了请求分页数据
		valuesList.add(String.valueOf(0));
		valuesList.add(String.valueOf(1));
						
		String[] titles = valuesList.toArray(new String[] {});
		
		String title = null;
		String url = Interfaces.USERCONTENTLIST;
		Handler.Callback callback = new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
					case 2001:
						Log.d(TAG, "friends list load start.");
						break;
					case 2002:
						Log.d(TAG, "friends list load success.");
						HashMap<String,Object> rs=(HashMap<String, Object>) msg.obj;
						ArrayList<HashMap<String, Object>> message = (ArrayList<HashMap<String, Object>>) rs.get("content_reviews");
						RecentNewsAdapter adapter2= (RecentNewsAdapter) publishListView.getTag();
						if( adapter2 == null ){
							adapter2= new RecentNewsAdapter(getActivity(), new ArrayList<Map<String,Object>>(), SCREEN_WIDTH, SCREEN_HIGHT);
						}
						if (message != null && !message.isEmpty()) {
							adapter2.hashMaps.add(0, message.get(0));
						}
						adapter2.notifyDataSetChanged();
						break;
					case 2003:
						Log.d(TAG, "friends list load failure.");
						break;
				}
				return false;
			}
		};
		Handler handler = new Handler(callback);
		NetManagement.getNetManagement(getActivity()).getJson(handler, names, titles, url, title);
		
	}
	public void delPublishInfo( final String contentID){
		String url = Interfaces.USER_DELETE_CONTENT;
		
	}
	
	public void delReviewInfo(String reviewID){
		String url = Interfaces.USER_DELETE_REVIEW;
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);
		// 初始化页排数
		pageIndex = 0;
		// 加载数据
		getPublishListByDoctor(false);
		
		
		
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 1000);
		pageIndex = pageIndex+1;
		getPublishListByDoctor(true);
	}
}

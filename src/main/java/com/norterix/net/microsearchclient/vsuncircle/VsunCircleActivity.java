package com.norterix.net.microsearchclient.vsuncircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HosViewPagerAdapter;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;
import com.norterix.net.microsearchclient.friends.RequestMsgActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class VsunCircleActivity extends FragmentActivity implements
		View.OnClickListener,ViewPager.OnPageChangeListener {
	private ViewPager vp;
	private HosViewPagerAdapter pagerAdapter;// 页卡适配器
	private final List<Fragment> list = new ArrayList<Fragment>();
	private TextView tv_navigation1, tv_navigation2, tv_navigation3, tv_navigation4;
	private ImageView iv_navigation1, iv_navigation2, iv_navigation3, iv_navigation4;
	
private TextView tv_red2;
	
	
	private FriendVerificationReceiver receiver ;//接收器
	private ImageView iv_friends_verification;
	
	WhoFindMeFragment findMeFragment;
	FriendsListFragment friendsListFragment;
	public static VsunCircleActivity vsunCircleActivity;
	String typeString;
	
	String user_id;
	FriendChatDBUtil chatDBUtil;
	private TextView tv_red_friends_verification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BaseApplication.listActivity.add(this);
		
		setContentView(R.layout.vsun_circle);
		initView();
		
		
	}
	

	private String friend_verification_red;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		BaseApplication baseApplication = (BaseApplication) getApplication();
		baseApplication.setPublicTitle(this, getResources().getString(R.string.vsun_circle));
		
		if( receiver == null ){
			//注册应用接收器 
						 receiver = new FriendVerificationReceiver();//实例化接收器
						 //接收器
						IntentFilter filter = new IntentFilter();
						filter.addAction("friend_verification");
						filter.addAction("action_new_chat");
						registerReceiver(receiver, filter);
		}
		
		try {
			
			int count = chatDBUtil.getMessageUnreadCountfriend(user_id);
			if (count > 0) {
				tv_red2.setVisibility(View.VISIBLE);
			} else {
				tv_red2.setVisibility(View.GONE);
			}
			friend_verification_red = (String) FDSharedPreferencesUtil.get(
					VsunCircleActivity.this, "CalreTo",
					"friend_verification");
			if (friend_verification_red == null
					|| "".equals(friend_verification_red)) {
				tv_red_friends_verification.setVisibility(View.GONE);
			} else {
				if ("1".equals(friend_verification_red)) {

					tv_red_friends_verification.setVisibility(View.VISIBLE);

				} else if ("0".equals(friend_verification_red)) {

					tv_red_friends_verification.setVisibility(View.GONE);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();

		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);	
		
	}

	private void initView() {
		user_id = (String) FDSharedPreferencesUtil.get(VsunCircleActivity.this, "CalreTo", "member_ids");
		
		
		chatDBUtil = FriendChatDBUtil.getInstance( this );

		vp = (ViewPager) findViewById(R.id.vp);
		
		findMeFragment=new WhoFindMeFragment();
		friendsListFragment = new FriendsListFragment();

		list.add(new RecentNewsFragmnet());
		list.add(findMeFragment);
		list.add(friendsListFragment);
		list.add(new AddFriendFragment());

		pagerAdapter = new HosViewPagerAdapter(getSupportFragmentManager(),list);
		vp.setAdapter(pagerAdapter);
		vp.setOnPageChangeListener(this);
		vp.setCurrentItem(0);
		
		tv_navigation1 = (TextView) findViewById(R.id.tv_navigation1);
		tv_navigation2 = (TextView) findViewById(R.id.tv_navigation2);
		tv_navigation3 = (TextView) findViewById(R.id.tv_navigation3);
		tv_navigation4 = (TextView) findViewById(R.id.tv_navigation4);
		iv_navigation1 = (ImageView) findViewById(R.id.iv_navigation1);
		iv_navigation2 = (ImageView) findViewById(R.id.iv_navigation2);
		iv_navigation3 = (ImageView) findViewById(R.id.iv_navigation3);
		iv_navigation4 = (ImageView) findViewById(R.id.iv_navigation4);

		tv_navigation1.setText("最新动态");
		tv_navigation2.setText("谁在找我");
		tv_navigation3.setText("好友列表");
		tv_navigation4.setText("添加好友");

		tv_navigation1.setOnClickListener(this);
		tv_navigation2.setOnClickListener(this);
		tv_navigation3.setOnClickListener(this);
		tv_navigation4.setOnClickListener(this);
		
		tv_red2 = (TextView) findViewById(R.id.tv_red2);
		iv_friends_verification = (ImageView) findViewById(R.id.iv_friends_verification);
		tv_red_friends_verification = (TextView) findViewById(R.id.tv_red_friends_verification);
		iv_friends_verification.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_navigation1: //最新动态
			vp.setCurrentItem(0);
			btnOnclick(0);
			break;

		case R.id.tv_navigation2: //谁在找我
			vp.setCurrentItem(1);
			btnOnclick(1);
			break;

		case R.id.tv_navigation3: // 好友列表
			vp.setCurrentItem(2);
			btnOnclick(2);
			break;

		case R.id.tv_navigation4: // 添加好友
			vp.setCurrentItem(3);
			btnOnclick(3);
			break;
			
		case R.id.iv_friends_verification:
			FDSharedPreferencesUtil.save(VsunCircleActivity.this,
					"CalreTo",
					"friend_verification", "0");
			tv_red_friends_verification.setVisibility(View.GONE);   
			Intent intent = new Intent();
			intent.setClass(VsunCircleActivity.this, RequestMsgActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) 
	{
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
		
		
	}

	@Override
	public void onPageSelected(int pageNumber)
	{
		switch (pageNumber) 
		{
			case 0:
				tv_navigation1.setSelected(true);
				btnOnclick(pageNumber);

				break;

			case 1:

				tv_navigation2.setSelected(true);
				btnOnclick(pageNumber);
				
				break;

			case 2:
				
				tv_navigation3.setSelected(true);
				btnOnclick(pageNumber);
				break;
			
			case 3:
				tv_navigation4.setSelected(true);
				btnOnclick(pageNumber);
				break;
		}
	}

	public void btnOnclick(int flag) {
		switch (flag) {
		case 0:// 最新动态

			tv_navigation1.setTextColor(0xfff07c55);
			tv_navigation2.setTextColor(0xff898989);
			tv_navigation3.setTextColor(0xff898989);
			tv_navigation4.setTextColor(0xff898989);


			iv_navigation1
					.setBackgroundResource(R.drawable.icon_navigation_orange_bottom);
			iv_navigation2
					.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
			iv_navigation3
					.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
			iv_navigation4
			.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
			break;

		case 1:// 谁在找我

			tv_navigation1.setTextColor(0xff898989);
			tv_navigation2.setTextColor(0xfff07c55);
			tv_navigation3.setTextColor(0xff898989);
			tv_navigation4.setTextColor(0xff898989);


			iv_navigation1
					.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
			iv_navigation2
					.setBackgroundResource(R.drawable.icon_navigation_orange_bottom);
			iv_navigation3
					.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
			iv_navigation4
			.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
			break;
		case 2:// 好友列表

			tv_navigation1.setTextColor(0xff898989);
			tv_navigation2.setTextColor(0xff898989);
			tv_navigation3.setTextColor(0xfff07c55);
			tv_navigation4.setTextColor(0xff898989);

			
			iv_navigation1
					.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
			iv_navigation2
					.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
			iv_navigation3
					.setBackgroundResource(R.drawable.icon_navigation_orange_bottom);
			iv_navigation4
			.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
			
			friendsListFragment.getFriends(null);
			break;
		case 3:// 添加好友

			tv_navigation1.setTextColor(0xff898989);
			tv_navigation2.setTextColor(0xff898989);
			tv_navigation3.setTextColor(0xff898989);
			tv_navigation4.setTextColor(0xfff07c55);

			
			iv_navigation1
					.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
			iv_navigation2
					.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
			iv_navigation3
					.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
			iv_navigation4
			.setBackgroundResource(R.drawable.icon_navigation_orange_bottom);
			
			
			break;
		default:
			break;
		}

	}
	
	private class FriendVerificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().contains(
						"friend_verification")) {
				FDSharedPreferencesUtil.save(VsunCircleActivity.this,
							"CalreTo",
							"friend_verification", "1");
				tv_red_friends_verification.setVisibility(View.VISIBLE);
				} 
				
				if (intent.getAction().contains("action_new_chat")){
					
					
					vp.setCurrentItem(1);
					findMeFragment.getMessage();
					tv_red2.setVisibility(View.VISIBLE);
				}

			}

		}

	}


	
}

/*
 * Activity with two tabs, "ten" and "eight", each shown as a fragment in R.id.content_fragment.
 * onCreate sends one product-list request, and tenhandler picks the first tab from the hour in the
 * server's sys_time; a failed request falls back to the ten tab. Tapping a tab row recolours the
 * two labels and swaps in the matching fragment through replaceFragment. The static tag_flag
 * records which tab was chosen last and doubles as the fragment manager tag.
 */
package com.norterix.net.calreto.vsunshop;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;
import com.norterix.net.microsearchclient.util.TimeUtil;
import com.norterix.net.microsearchclient.view.XListView;

import java.util.HashMap;

public class IntegralPointActivity extends FragmentActivity implements
		View.OnClickListener {
	@ViewInject(R.id.rel_ten)
	private RelativeLayout rel_ten;

	@ViewInject(R.id.rel_eight)
	private RelativeLayout rel_eight;

	@ViewInject(R.id.tv_ten)
	private TextView tv_ten;

	@ViewInject(R.id.tv_eight)
	private TextView tv_eight;

	private Fragment tempFragment;
	/**
	 * Static, so it is shared by every instance of this activity. It holds the last chosen tab
	 * name, which is also the tag the fragment is stored under.
	 */
	static String tag_flag;
	 
	@ViewInject(R.id.listview)
	private XListView listview;
	
	String tag = "0";

	int page = 0;
	int count_per_page= 10;
	int total_page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in the application's shared activity list before the layout is
		// set.
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.activity_integral_point);
		ViewUtils.inject(this);
		init();
	}

	private void init() {
		getData();
	}

	/**
	 * Selects the ten tab: its label turns #f75a53, the other turns #a0a0a0, and a fragment for it
	 * is shown.
	 */
	private void tenChange(){
		tag_flag="ten";
		tv_ten.setTextColor(Color.parseColor("#f75a53"));
		tv_eight.setTextColor(Color.parseColor("#a0a0a0"));
		// A fragment the manager still holds under this tag is reused; a new TenFragment is built
		// only when none is found.
		tempFragment = getSupportFragmentManager().findFragmentByTag(tag_flag);
		if (tempFragment == null)
			tempFragment = new TenFragment();
		replaceFragment(tag_flag, tempFragment);
	}
	
	private void eightChange(){
		tag_flag="eight";
		tv_eight.setTextColor(Color.parseColor("#f75a53"));
		tv_ten.setTextColor(Color.parseColor("#a0a0a0"));
		tempFragment = getSupportFragmentManager().findFragmentByTag(tag_flag);
		if (tempFragment == null)
			tempFragment = new EightFragment();
		replaceFragment(tag_flag, tempFragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(
				IntegralPointActivity.this, "整点秒杀");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	@OnClick({ R.id.rel_ten, R.id.rel_eight })
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.rel_ten:
				tenChange();
				break;

			case R.id.rel_eight:
				eightChange();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces whatever is in R.id.content_fragment and stores the new fragment under tag, so
	 * findFragmentByTag can look it up later.
	 */
	public void replaceFragment(String tag, Fragment tempFragment) {
		try {
			FragmentTransaction tran = getSupportFragmentManager()
					.beginTransaction();
			tran.replace(R.id.content_fragment, tempFragment, tag);
			// The handler can pick a tab after the activity state has been saved, and
			// commitAllowingStateLoss commits then instead of throwing IllegalStateException.
			tran.commitAllowingStateLoss();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private void getData() {
		// The request asks for page 0 with 10 items and spike_type "0"; the reply is used only to
		// read the server time, not the product list.
		String[] keys = { "client_key","source","spike_type","page","count_per_page" };
		String[] velues = {  "YOUR_CLIENT_KEY", "2", "0", page + "", count_per_page + "" };
		NetManagement.getNetManagement(
				IntegralPointActivity.this).getJson(tenhandler, keys, velues,
						Interfaces.mall_product_list, "");
	}

	Handler tenhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2002:
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;

				// For any other state no tab is selected, so the content area stays empty until
				// the user taps one.
				if (DataUtils.getString(map, "state").equals("10001")) {
					// server time comes in seconds
					String time = DataUtils.getString(map, "sys_time")+"000";
					// Adding "000" to the text multiplies seconds by 1000, for example "42"
					// becomes "42000" milliseconds, which TimeUtil.getHour takes as a long.
					long timeint = Long.parseLong(time);
					String tenandeight = TimeUtil.getHour(timeint);
					int time_int = Integer.parseInt(tenandeight);
					// Hours 10 through 19 open the ten tab, the hours TenFragment lists; any other
					// hour, such as 20 or 9, opens the eight tab.
					if (time_int>=10&&time_int<20) {
						tenChange();
					} else {
						eightChange();
					}
				} 
				 
				break;
			case 2003:
				 
				// When the request fails there is no server hour, so the ten tab is opened by
				// default.
				tenChange();
				break;

			}
		}
	};

}

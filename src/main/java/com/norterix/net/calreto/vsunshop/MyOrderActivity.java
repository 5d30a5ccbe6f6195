/*
 * Hosts four order-list tabs in a swipeable pager and keeps the tab strip's highlight in step with
 * the visible page. onCreate injects the views, adds the activity to a shared list, builds the
 * fragments and the adapter in init, and then selects tab 0 through setChang. A tab tap goes
 * through setChang, which highlights the tab and moves the pager. A swipe reaches setTab through
 * the page listener. Both paths reset every tab with initView before highlighting one. The tv_*_y
 * count labels are written by OrderBaseFragment.showNumsView. Payment results that arrive in
 * onActivityResult are passed on to PaySucessActivity as a numeric flag.
 */
package com.norterix.net.calreto.vsunshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.view.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 * 
 */
@ContentView(R.layout.activity_shop_myorder)
public class MyOrderActivity extends FragmentActivity{

	/**
	 * The tv_, iv_ and v_ groups each hold one label, icon or indicator per tab, in pager order
	 * (hasbuy, pay, evaluate, all_order), and setTab and initView restyle them together.
	 */
	@ViewInject(R.id.tv_hasbuy)
	TextView tv_hasbuy;
	@ViewInject(R.id.tv_pay)
	TextView tv_pay;
	@ViewInject(R.id.tv_evaluate)
	TextView tv_evaluate;
	@ViewInject(R.id.tv_all_order)
	TextView tv_all_order;

	@ViewInject(R.id.iv_hasbuy)
	ImageView iv_hasbuy;
	@ViewInject(R.id.iv_pay)
	ImageView iv_pay;
	@ViewInject(R.id.iv_evaluate)
	ImageView iv_evaluate;
	@ViewInject(R.id.iv_all_order)
	ImageView iv_all_order;

	@ViewInject(R.id.v1_hasbuy)
	View v_hasbuy;
	@ViewInject(R.id.v1_pay)
	View v_pay;
	@ViewInject(R.id.v1_evaluate)
	View v_evaluate;
	@ViewInject(R.id.v1_all_order)
	View v_all_order;

	/**
	 * Count labels filled in by OrderBaseFragment.showNumsView in the same package. Each one shows
	 * "(n)" for a positive count and is GONE otherwise.
	 */
	@ViewInject(R.id.tv_hasbuy_y)
	public TextView tv_hasbuy_y;
	@ViewInject(R.id.tv_pay_y)
	public TextView tv_pay_y;
	@ViewInject(R.id.tv_evaluate_y)
	TextView tv_evaluate_y;
	@ViewInject(R.id.tv_all_order_y)
	public TextView tv_all_order_y;


	private Fragment mHasBuyFragment;
	private Fragment mEvaluateFragment;
	private Fragment mAllOrderFragment;
	private Fragment mPayFragment;
	@ViewInject(R.id.viewpage)
	private LazyViewPager myViewPage;
	private List<Fragment> fList;
	private FragmentPagerAdapter fAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// shopList is a static field on BaseApplication, so this activity is held in a list shared
		// across the app.
		BaseApplication.shopList.add(this);
		init();
		
		// init must run first, because setChang moves the pager and that needs the adapter already
		// set.
		setChang(0);
	}

	private void init() {
		fList = new ArrayList<Fragment>();
		mHasBuyFragment = new HasBuyFragment();
		mPayFragment = new PayFragment();
		mEvaluateFragment = new EvaluateFragment();
		mAllOrderFragment = new AllOrderFragment();

		// The order of insertion fixes the index mapping used by setTab and onclick: 0 hasbuy, 1
		// pay, 2 evaluate, 3 all orders.
		fList.add(mHasBuyFragment);
		fList.add(mPayFragment);
		fList.add(mEvaluateFragment);
		fList.add(mAllOrderFragment);

		// getCount and getItem both read fList, so the adapter serves the four fragments above in
		// list order. instantiateItem only defers to the superclass.
		fAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return super.instantiateItem(container, position);
			}

			@Override
			public int getCount() {
				return fList.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return fList.get(arg0);
			}
		};

		myViewPage.setAdapter(fAdapter);

		// On a swipe, onPageSelected reads the pager's current item instead of its argument and
		// hands it to setTab, so the tab strip follows the page.
		myViewPage.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				int mCurrentItem = myViewPage.getCurrentItem();
				setTab(mCurrentItem);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	private void setTab(int mCurrentItem) {

		// Every tab is reset first so only the chosen one stays highlighted. An index outside 0-3
		// leaves all four in their default style.
		initView();

		switch (mCurrentItem) {
		case 0:
			iv_hasbuy.setImageResource(R.drawable.home_my_order_icon_press);
			tv_hasbuy.setTextColor(getResources().getColor(R.color.text_green));
			v_hasbuy.setVisibility(View.VISIBLE);
			break;
		case 1:
			iv_pay.setImageResource(R.drawable.home_my_order_icon_obligation_press);
			tv_pay.setTextColor(getResources().getColor(R.color.text_green));
			v_pay.setVisibility(View.VISIBLE);
			break;
		case 2:
			iv_evaluate.setImageResource(R.drawable.home_my_order_icon_evaluate_press);
			tv_evaluate.setTextColor(getResources().getColor(R.color.text_green));
			v_evaluate.setVisibility(View.VISIBLE);
			break;
		case 3:
			iv_all_order.setImageResource(R.drawable.home_my_order_icon_all_press);
			tv_all_order.setTextColor(getResources().getColor(R.color.text_green));
			v_all_order.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Puts all four tabs in the unselected state: default text colour, default icon and an
	 * INVISIBLE indicator, which still keeps its layout space.
	 */
	private void initView() {
		tv_all_order.setTextColor(getResources().getColor(R.color.public_text_color));
		tv_evaluate.setTextColor(getResources().getColor(R.color.public_text_color));
		tv_hasbuy.setTextColor(getResources().getColor(R.color.public_text_color));
		tv_pay.setTextColor(getResources().getColor(R.color.public_text_color));

		v_all_order.setVisibility(View.INVISIBLE);
		v_evaluate.setVisibility(View.INVISIBLE);
		v_hasbuy.setVisibility(View.INVISIBLE);
		v_pay.setVisibility(View.INVISIBLE);

		iv_hasbuy.setImageResource(R.drawable.home_my_order_icon_defaut);
		iv_pay.setImageResource(R.drawable.home_my_order_icon_obligation_defaut);
		iv_evaluate.setImageResource(R.drawable.home_my_order_icon_evaluate_defaut);
		iv_all_order.setImageResource(R.drawable.home_my_order_icon_all_default);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.mInstance.setPublicTitle(this, R.string.shop_my_order);
		
	}


	/**
	 * The tab strip is updated directly and then the pager moves. If the pager also reports the
	 * change, setTab runs again with the same index and gives the same result.
	 */
	private void setChang(int index){
		setTab(index);
		myViewPage.setCurrentItem(index);
	}


	/**
	 * Maps each tab container to its page index; for example, a tap on rl_evaluate calls
	 * setChang(2).
	 */
	@OnClick({ R.id.rl_hasbuy, R.id.rl_pay, R.id.rl_evaluate, R.id.rl_all_order })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.rl_hasbuy:
			setChang(0);
			break;
		case R.id.rl_pay:
			setChang(1);
			break;
		case R.id.rl_evaluate:
			setChang(2);
			break;
		case R.id.rl_all_order:
			setChang(3);
			break;
		}
	}
        
	/* 处理回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null Intent is ignored. The pay_result extra is compared ignoring case: "success"
		// sends pay_flag 0, "fail" sends 1, and "cancel" logs an analytics event and then sends 2,
		// each to PaySucessActivity. Any other value starts nothing.
		if(data != null) {
			int pay_flag = 0;
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")){
				// 支付成功
		       	pay_flag = 0;
				Intent intent=new Intent(this,PaySucessActivity.class);
				intent.putExtra("pay_flag", pay_flag);
				startActivity(intent);
			} else if(str.equalsIgnoreCase("fail")) {
				// 支付失败
		       	pay_flag = 1;
				Intent intent=new Intent(this,PaySucessActivity.class);
				intent.putExtra("pay_flag", pay_flag);
				startActivity(intent);
			} else if(str.equalsIgnoreCase("cancel")) {
				// 用户取消支付
				MobclickAgent.onEvent(MyOrderActivity.this, "weixun_pay_cancel");
		       	pay_flag = 2;
				Intent intent=new Intent(this,PaySucessActivity.class);
				intent.putExtra("pay_flag", pay_flag);
				startActivity(intent);
			}
			
		}
	}
	
}

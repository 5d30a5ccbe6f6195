/*
 * Shows four hospital-list fragments in a ViewPager, with four tab buttons kept in step with the
 * pager. Tapping a button moves the pager and restyles the buttons at once. Swiping reaches
 * onPageSelected, which marks the matching button selected and applies the same styling, so both
 * paths end in the same look. The subject_id received in the launching Intent is forwarded to the
 * search screen, and the fragments read it from the same Intent.
 */
package com.norterix.net.microsearchclient.hospital;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HosViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HospitalActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private HosViewPagerAdapter pagerAdapter;
	public static HospitalActivity activity;
	private Button btn1, btn2, btn3, btn4;
	private ViewPager vp;
	/**
	 * The order of the adds below fixes the index mapping: pages 0 to 3 pair with btn1 to btn4 in
	 * onClick, onPageSelected and btnOnclick, so reordering the pages means changing all three
	 * switches.
	 */
	private final List<Fragment> list = new ArrayList<Fragment>();
	private ImageView hos_back_iv;
	public String subject_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital);
		initView();
	}

	private void initView() {
		// Stored as received, possibly null, and passed unchanged to SearchHospitalActivity in
		// hospitalsearch.
		subject_id = getIntent().getStringExtra("subject_id");
		hos_back_iv = (ImageView) findViewById(R.id.hos_back_iv);
		hos_back_iv.setOnClickListener(this);
		vp = (ViewPager) findViewById(R.id.vp);
		list.add(new NearHospitalFragment());
		list.add(new HotHospitalFragment());
		list.add(new PopularityRankingFragment());
		list.add(new FavorableFragment());
		pagerAdapter = new HosViewPagerAdapter(getSupportFragmentManager(),
				list);
		vp.setAdapter(pagerAdapter);
		vp.setOnPageChangeListener(this);
		vp.setCurrentItem(0);

		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
		btn4 = (Button) findViewById(R.id.btn4);
		btn1.setText("附近医院");
		btn2.setText("热门推荐");
		btn3.setText("人气排名");
		btn4.setText("近期优惠");
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
	}

	/**
	 * Opens the search screen with this screen's subject_id, which can be null if the launching
	 * Intent lacked it.
	 */
	public void hospitalsearch(View v) {
		Intent intent = new Intent(this, SearchHospitalActivity.class);
		intent.putExtra("subject_id", subject_id);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// A tab tap restyles right away, and the pager's own page-change callback may then restyle
		// again with the same index. The repeat does no harm, because btnOnclick sets all four
		// buttons outright.
		switch (v.getId()) {
		case R.id.btn1:
			vp.setCurrentItem(0);
			btnOnclick(0);
			break;
		case R.id.btn2:
			vp.setCurrentItem(1);
			btnOnclick(1);
			break;
		case R.id.btn3:
			vp.setCurrentItem(2);
			btnOnclick(2);
			break;
		case R.id.hos_back_iv:
			finish();
			break;
		case R.id.btn4:
			vp.setCurrentItem(3);
			btnOnclick(3);
			break;

		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pageNumber) {
		// 选中视图
		switch (pageNumber) {
		case 0:// 附近医院
			btn1.setSelected(true);
			btnOnclick(pageNumber);
			break;

		case 1:// 热门推荐
			btn2.setSelected(true);
			btnOnclick(pageNumber);
			break;
		case 2:// 人气排名
			btn3.setSelected(true);
			btnOnclick(pageNumber);
			break;
		case 3:// 近期优惠
			btn4.setSelected(true);
			btnOnclick(pageNumber);
			break;
		default:
			break;
		}
	}

	/**
	 * Every call sets all four buttons. The chosen button gets white text and an xz_ background,
	 * and the others get 0xff53c292 text and zc_ backgrounds. The outer buttons 1 and 4 have their
	 * own drawables, while 2 and 3 share the _23 ones. For example, type 2 gives btn3 xz_23 and
	 * btn2 zc_23. Indices outside 0 to 3 change nothing.
	 */
	private void btnOnclick(int type) {
		switch (type) {
		case 0:
			btn1.setTextColor(Color.WHITE);
			btn1.setBackgroundResource(R.drawable.xz_1);
			btn2.setBackgroundResource(R.drawable.zc_23);
			btn3.setBackgroundResource(R.drawable.zc_23);
			btn4.setBackgroundResource(R.drawable.zc_4);
			btn2.setTextColor(0xff53c292);
			btn3.setTextColor(0xff53c292);
			btn4.setTextColor(0xff53c292);
			break;
		case 1:
			btn1.setTextColor(0xff53c292);
			btn2.setTextColor(Color.WHITE);
			btn3.setTextColor(0xff53c292);
			btn4.setTextColor(0xff53c292);
			btn2.setBackgroundResource(R.drawable.xz_23);
			btn1.setBackgroundResource(R.drawable.zc_1);
			btn3.setBackgroundResource(R.drawable.zc_23);
			btn4.setBackgroundResource(R.drawable.zc_4);
			break;
		case 2:
			btn1.setTextColor(0xff53c292);
			btn2.setTextColor(0xff53c292);
			btn3.setTextColor(Color.WHITE);
			btn4.setTextColor(0xff53c292);
			btn3.setBackgroundResource(R.drawable.xz_23);
			btn1.setBackgroundResource(R.drawable.zc_1);
			btn2.setBackgroundResource(R.drawable.zc_23);
			btn4.setBackgroundResource(R.drawable.zc_4);
			break;
		case 3:
			btn1.setTextColor(0xff53c292);
			btn2.setTextColor(0xff53c292);
			btn3.setTextColor(0xff53c292);
			btn4.setTextColor(Color.WHITE);
			btn4.setBackgroundResource(R.drawable.xz_4);
			btn1.setBackgroundResource(R.drawable.zc_1);
			btn2.setBackgroundResource(R.drawable.zc_23);
			btn3.setBackgroundResource(R.drawable.zc_23);
			break;

		default:
			break;
		}

	}
}

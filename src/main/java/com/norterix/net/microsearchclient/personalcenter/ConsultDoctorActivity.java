/*
 * Shows two consultation lists as swipeable pages under two tab buttons, with the doctor list at
 * index 0 and the service list at index 1. A button click moves the pager to its page. The pager's
 * page-selected callback restyles the buttons whenever the page changes, whether by swipe or by
 * click. The two styling methods set the backgrounds and text colors of both buttons together.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HosViewPagerAdapter;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的咨询--咨询医生/咨询客服
 *
 */
public class ConsultDoctorActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private Button btn_consult_doctor,btn_consult_service;
	private ViewPager vp_consult;
	private HosViewPagerAdapter pagerAdapter;

	/**
	 * The order of this list fixes the page index that onClick and onPageSelected switch on, so
	 * the doctor fragment must stay first and the service fragment second.
	 */
	private final List<Fragment> list = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refering);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) getApplication();
		// The title is set here rather than in onCreate, so it is applied again each time the
		// activity returns to the foreground.
		application.setTitleNo(this, "我的咨询");

	}

	// 初始化控件
	private void initView() {
		btn_consult_doctor = (Button) findViewById(R.id.btn_consult_doctor);
		btn_consult_service = (Button) findViewById(R.id.btn_consult_service);
		vp_consult = (ViewPager) findViewById(R.id.vp_consult);

		btn_consult_doctor.setOnClickListener(this);
		btn_consult_service.setOnClickListener(this);

		// 创建两个Fragment,并添加到list中
		list.add(new ConsultDoctorFragment());
		list.add(new ConsultServiceFragment());
		pagerAdapter = new HosViewPagerAdapter(this.getSupportFragmentManager(), list);
		vp_consult.setAdapter(pagerAdapter);
		vp_consult.setOnPageChangeListener(this);
		// This marks the doctor tab as the starting one. No styling method is called here, so its
		// background and text color come from the layout until one runs.
		btn_consult_doctor.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_consult_doctor:
			// When the page actually changes, setCurrentItem also fires onPageSelected, which
			// calls the same styling method again. The direct call keeps the style right when the
			// tapped page is already current.
			vp_consult.setCurrentItem(0);
			consult_doctor_OnClick();
			break;
		case R.id.btn_consult_service:
			vp_consult.setCurrentItem(1);
			consult_service_OnClick();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int page) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	// 滑动之后设置导航背景和文字颜色
	@Override
	public void onPageSelected(int page) {
		switch (page) {
		case 0:
			btn_consult_doctor.setSelected(true);
			consult_doctor_OnClick();
			break;
		case 1:
			btn_consult_service.setSelected(true);
			consult_service_OnClick();
			break;
		default:
			break;
		}

	}

	/**
	 * Applies the doctor-active look: the doctor button gets opaque white text (0xffffffff) and
	 * the service button gets 0xff53c292. consult_service_OnClick swaps these colors, so the two
	 * methods must be changed together.
	 */
	private void consult_doctor_OnClick() {
		btn_consult_doctor
				.setBackgroundResource(R.drawable.xz);
		btn_consult_service
				.setBackgroundResource(R.drawable.zc_4);
		btn_consult_doctor.setTextColor(0xffffffff);
		btn_consult_service.setTextColor(0xff53c292);
	}

	/**
	 * Mirrors consult_doctor_OnClick for page 1, swapping the two text colors and using the other
	 * pair of drawables.
	 */
	private void consult_service_OnClick() {
		btn_consult_doctor
				.setBackgroundResource(R.drawable.zc_1);
		btn_consult_service
				.setBackgroundResource(R.drawable.xz_4);
		btn_consult_doctor.setTextColor(0xff53c292);
		btn_consult_service.setTextColor(0xffffffff);
	}

}

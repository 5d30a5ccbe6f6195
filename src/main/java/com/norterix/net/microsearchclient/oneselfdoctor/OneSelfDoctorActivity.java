/*
 * Hosts three doctor-list fragments in a ViewPager with a tab row of three labels and three
 * underline images. Tapping a label and swiping between pages both go through btnOnclick, which
 * colours the chosen tab orange and the others grey. onResume sets the title and checks the "type"
 * extra.
 */
package com.norterix.net.microsearchclient.oneselfdoctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.adapter.HosViewPagerAdapter;
import com.norterix.net.microsearchclient.util.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OneSelfDoctorActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {


	String typeString;
	private ViewPager vp;
	private HosViewPagerAdapter pagerAdapter;
	/**
	 * Fragment order fixes the page indices 0, 1 and 2 that the tab handlers and btnOnclick rely
	 * on.
	 */
	private final List<Fragment> list = new ArrayList<Fragment>();

	private TextView tv_navigation1;
	private TextView tv_navigation2;
	private TextView tv_navigation3;

	private ImageView iv_navigation1;
	private ImageView iv_navigation2;
	private ImageView iv_navigation3;
	
	private ArrayList<HashMap<String, Object>> messages;

	/**
	 * The activity is added to BaseApplication.listActivity before its layout is set.
	 */
	@Override
	protected void onCreate(Bundle arg0) {

		try {
			super.onCreate(arg0);

			BaseApplication.listActivity.add(this);

			setContentView(R.layout.oneselfdoctor);

			initView();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		
		try {
			super.onResume();
			((BaseApplication) getApplication()).setPublicTitle(this, "我的医生");
			
			// A "type" extra of "appointment" opens the first page, which holds
			// AppointmentDoctorFragment; any other value leaves the current page.
			typeString = getIntent().getStringExtra("type");
			
			// A missing extra is normalised to the empty string so the comparison below never sees
			// null.
			if (typeString == null || "".equals(typeString)) {
				typeString = "";
			}
			
			if ("appointment".equals(typeString)) {
				vp.setCurrentItem(0);
				btnOnclick(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Fragments are added to the list before the adapter is built, so the pager starts with all
	 * three pages.
	 */
	private void initView() {

		try {
			vp = (ViewPager) findViewById(R.id.vp);

			list.add(new AppointmentDoctorFragment());// 预约医生
			list.add(new TreatDoctorFragment());// 治疗医生
			list.add(new AttentionDoctorFragment());// 关注医生
			pagerAdapter = new HosViewPagerAdapter(getSupportFragmentManager(), list);
			vp.setAdapter(pagerAdapter);
			vp.setOnPageChangeListener(this);
			// 设置viewPager当前项
			vp.setCurrentItem(0);

			tv_navigation1 = (TextView) findViewById(R.id.tv_navigation1);
			tv_navigation2 = (TextView) findViewById(R.id.tv_navigation2);
			tv_navigation3 = (TextView) findViewById(R.id.tv_navigation3);

			iv_navigation1 = (ImageView) findViewById(R.id.iv_navigation1);
			iv_navigation2 = (ImageView) findViewById(R.id.iv_navigation2);
			iv_navigation3 = (ImageView) findViewById(R.id.iv_navigation3);
			
			tv_navigation1.setText("预约医生");
			tv_navigation2.setText("治疗医生");
			tv_navigation3.setText("关注医生");

			tv_navigation1.setOnClickListener(this);
			tv_navigation2.setOnClickListener(this);
			tv_navigation3.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A tap sets the pager page and recolours directly; tv_navigation4 maps to index 3, which
	 * btnOnclick handles by greying all three tabs.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.tv_navigation1:
				vp.setCurrentItem(0);
				btnOnclick(0);
				break;
			case R.id.tv_navigation2:
				vp.setCurrentItem(1);
				btnOnclick(1);
				break;
			case R.id.tv_navigation3:
				vp.setCurrentItem(2);
				btnOnclick(2);
				break;
			case R.id.tv_navigation4:
				vp.setCurrentItem(3);
				btnOnclick(3);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Swipes reach here; the matching label is marked selected and recoloured, and indices outside
	 * 0 to 2 do nothing.
	 */
	@Override
	public void onPageSelected(int pageNumber) {
		try {
			switch (pageNumber) {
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only index i gets orange text (0xFFF07C55) and the orange underline, and the rest get grey
	 * (0xFF898989); for example, i = 1 highlights only the second tab.
	 */
	private void btnOnclick(int i) {
		try {
			switch (i) {
			case 0:
				tv_navigation1.setTextColor(0xFFF07C55);
				tv_navigation2.setTextColor(0xFF898989);
				tv_navigation3.setTextColor(0xFF898989);
				iv_navigation1.setBackgroundResource(R.drawable.icon_navigation_orange_bottom);
				iv_navigation2.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
				iv_navigation3.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
				break;
			case 1:
				tv_navigation1.setTextColor(0xFF898989);
				tv_navigation2.setTextColor(0xFFF07C55);
				tv_navigation3.setTextColor(0xFF898989);
				iv_navigation1.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
				iv_navigation2.setBackgroundResource(R.drawable.icon_navigation_orange_bottom);
				iv_navigation3.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
				break;
			case 2:
				tv_navigation1.setTextColor(0xFF898989);
				tv_navigation2.setTextColor(0xFF898989);
				tv_navigation3.setTextColor(0xFFF07C55);
				iv_navigation1.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
				iv_navigation2.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
				iv_navigation3.setBackgroundResource(R.drawable.icon_navigation_orange_bottom);
				break;
			// Index 3 has no tab of its own, so every tab is shown unselected.
			case 3:
				tv_navigation1.setTextColor(0xFF898989);
				tv_navigation2.setTextColor(0xFF898989);
				tv_navigation3.setTextColor(0xFF898989);
				iv_navigation1.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
				iv_navigation2.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
				iv_navigation3.setBackgroundResource(R.drawable.icon_navigation_grey_bottom);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

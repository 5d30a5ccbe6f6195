/*
 * Hosts three tabs (consult record, consult list and my attention) and swaps each tab's fragment
 * into content_fragment. Each tab handler marks its own layout and label as selected and the other
 * two as not, stores the tab's tag in tag_flag, and reuses the fragment the manager already holds
 * under that tag or else makes a new one. It then passes the fragment to replaceFragment. onCreate
 * opens the record tab first.
 */
package com.norterix.net.microsearchclient.clinic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;

/*签约诊所界面*/
public class ClinicConsultMainActivity extends FragmentActivity implements View.OnClickListener {
	@ViewInject(R.id.consult_record)// 咨询记录
	RelativeLayout consult_record;
	@ViewInject(R.id.clinic_list)// 咨询列表
	RelativeLayout clinic_list;
	@ViewInject(R.id.my_attention)// 我的关注
	RelativeLayout my_attention;
	@ViewInject(R.id.tv_record)
	TextView tv_record;
	@ViewInject(R.id.tv_list)
	TextView tv_list;
	@ViewInject(R.id.tv_subject)
	TextView tv_subject;
	/**
	 * Holds the fragment chosen by the most recent tab switch.
	 */
	private Fragment tempFragment=null;
	/**
	 * Static, so the last chosen tag is shared by every instance of this activity.
	 */
	static String tag_flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_main);
		ViewUtils.inject(this);
		recordChange();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each resume, and it stays "咨询记录" whichever tab is showing.
		BaseApplication.mInstance.setPublicTitle(this, "咨询记录");
	}

	/**
	 * The annotation routes taps on the three tab layouts here, and each id maps to its tab
	 * handler.
	 */
	@OnClick({ R.id.consult_record, R.id.clinic_list, R.id.my_attention })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.consult_record:// 咨询记录
			recordChange();
			break;
		case R.id.clinic_list:// 咨询列表
			listChange();
			break;
		case R.id.my_attention:// 我的关注
			attentionChange();
			break;
		default:
			break;
		}
	}

	/**
	 * 咨询记录
	 */
	private void recordChange() {
		consult_record.setSelected(true);
		clinic_list.setSelected(false);
		my_attention.setSelected(false);
		tv_record.setSelected(true);
		tv_list.setSelected(false);
		tv_subject.setSelected(false);
		tag_flag = "record";
		// Reuses the fragment registered under "record" if the manager still holds it, and only
		// otherwise builds a new ConsultRecordFragment. The other two handlers follow the same
		// pattern with their own tags.
		tempFragment = getSupportFragmentManager().findFragmentByTag(tag_flag);
		if (tempFragment == null) {
			tempFragment = new ConsultRecordFragment();
		}
		replaceFragment(tag_flag, tempFragment);
	}

	/**
	 * 咨询列表
	 */
	private void listChange() {
		consult_record.setSelected(false);
		clinic_list.setSelected(true);
		my_attention.setSelected(false);
		tv_record.setSelected(false);
		tv_list.setSelected(true);
		tv_subject.setSelected(false);
		tag_flag = "list";
		tempFragment = getSupportFragmentManager().findFragmentByTag(tag_flag);
		if (tempFragment == null) {
			tempFragment = new ConsultListFragment();
		}
		replaceFragment(tag_flag, tempFragment);
	}

	/**
	 * 我的关注
	 */
	private void attentionChange() {
		consult_record.setSelected(false);
		clinic_list.setSelected(false);
		my_attention.setSelected(true);
		tv_record.setSelected(false);
		tv_list.setSelected(false);
		tv_subject.setSelected(true);
		tag_flag = "attention";
		tempFragment = getSupportFragmentManager().findFragmentByTag(tag_flag);
		if (tempFragment == null) {
			tempFragment = new ConsultAttentionFragment();
		}
		replaceFragment(tag_flag, tempFragment);
	}

	public void replaceFragment(String tag, Fragment tempFragment) {
		try {
			FragmentTransaction tran = getSupportFragmentManager()
					.beginTransaction();
			// replace removes whatever fragment is in content_fragment and adds this one under
			// tag, so a later findFragmentByTag with that tag can find it. commitAllowingStateLoss
			// lets the switch commit even after the activity's state has been saved, and any
			// exception is printed rather than thrown.
			tran.replace(R.id.content_fragment, tempFragment, tag);
			tran.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

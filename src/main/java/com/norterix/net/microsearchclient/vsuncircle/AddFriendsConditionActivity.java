/*
 * Lets the user choose a city and a sex filter, then opens AddFriendsListActivity with them as the
 * cityid and sex extras. The city comes back from ActivitySelectCity through onActivityResult, and
 * the sex comes from an ActionSheet through onItemClick. Both handlers write their choice to the
 * "CalreTo" preferences (lngCityName, lngCityId, lngCitySex) so that initView can restore it on
 * the next visit. The find button reads only the cityid and sex fields, so the handlers must
 * update those two fields before it is pressed.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.actionsheet.ActionSheet;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.vsuncircle.selectcity.ActivitySelectCity;

/**
 * Screen for picking a city and a sex filter before searching for strangers; both choices are kept
 * in the "CalreTo" preferences so they survive between visits.
 */
public class AddFriendsConditionActivity extends FragmentActivity implements
		View.OnClickListener, ActionSheet.MenuItemClickListener {

	private LinearLayout ll_subject_select2;
	private String lngCityName;
	/**
	 * Region id sent as the cityid extra; an empty string means no city filter.
	 */
	private String cityid = "";
	private Intent intent;

	private RelativeLayout rl_address;
	private RelativeLayout rl_sex;
	private TextView tv_address;
	private TextView tv_sex;
	private TextView tv_find;
	private RelativeLayout rl_check_man;
	private RelativeLayout rl_check_woman;
	/**
	 * Sex filter as stored and sent; both "不限" and "" end up as an empty sex extra.
	 */
	private String sex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册到运行的activity容器中
		BaseApplication.listActivity.add(this);
		setContentView(R.layout.add_friends_condition);
		initView();
	}

	private void initView() {
		setTheme(R.style.ActionSheetStyleIOS7);

		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		ll_subject_select2 = (LinearLayout) findViewById(R.id.ll_subject_select2);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_find = (TextView) findViewById(R.id.tv_find);
		rl_check_woman = (RelativeLayout) findViewById(R.id.rl_check_woman);
		rl_check_man = (RelativeLayout) findViewById(R.id.rl_check_man);
		rl_address.setOnClickListener(this);
		rl_sex.setOnClickListener(this);
		ll_subject_select2.setOnClickListener(this);
		tv_find.setOnClickListener(this);
		rl_check_man.setOnClickListener(this);
		rl_check_woman.setOnClickListener(this);
		lngCityName = FDSharedPreferencesUtil.get(this,
				"CalreTo", "lngCityName");
		sex = FDSharedPreferencesUtil.get(this,
				"CalreTo", "lngCitySex");
		// A missing or empty stored sex is shown as "不限", which also covers the "" saved when the
		// user picks "不限".
		if (sex == null || "".equals(sex)) {
			sex = "不限";
		}
		tv_sex.setText(sex);
		if (lngCityName == null || "".equals(lngCityName)) {
			lngCityName = "不限";
		}
		cityid = FDSharedPreferencesUtil.get(this,
				"CalreTo", "lngCityId");
		// cityid stays empty when nothing was saved, so the search is sent without a region.
		if (cityid == null || "".equals(cityid)) {
			cityid = "";
		}
		tv_address.setText(lngCityName);

	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication application = (BaseApplication) this
				.getApplication();
		application.setPublicTitle(this, "按条件查找陌生人");
	}

	public void showActionSheet() {
		ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle("取消");
		// Item order must match the positions handled in onItemClick: 0 is "不限", 1 is "男", 2 is
		// "女".
		menuView.addItems("不限", "男", "女");
		menuView.setItemClickListener(this);
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_address :
				Intent intent = new Intent(this, ActivitySelectCity.class);
				// The picker is started with code 99, and onActivityResult acts only when the
				// picker answers with result code 99.
				startActivityForResult(intent, 99);
				break;
			case R.id.rl_sex :
				showActionSheet();
				break;
			case R.id.tv_find :
				this.intent = new Intent();
				// cityid + "" would turn a null into the text "null", so the check below replaces
				// it with an empty extra.
				this.intent.putExtra("cityid", cityid + "");
				this.intent.putExtra("sex", sex + "");
				if ("不限".equals(sex)) {
					this.intent.putExtra("sex", "");
				}
				if (cityid == null || "".equals(cityid)) {
					this.intent.putExtra("cityid", "");
				}
				this.intent.setClass(this, AddFriendsListActivity.class);
				startActivity(this.intent);

				break;

		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 99 is handled and the request code is ignored; a null data intent
		// throws inside the try and is only logged.
		switch (resultCode) {
			case 99 : {
				try {
					{
						String text = data.getStringExtra("lngCityName");
						// An empty city name from the picker is displayed as "不限" but saved to
						// lngCityName as received.
						if ("".equals(text)) {
							text = "不限";
						}
						tv_address.setText(text);
					}
					cityid = data.getStringExtra("cityid");
					FDSharedPreferencesUtil.save(this,
							"CalreTo",
							"lngCityName",
							data.getStringExtra("lngCityName"));
					if (cityid == null) {
						cityid = "";
					}

					FDSharedPreferencesUtil.save(this,
							"CalreTo",
							"lngCityId", cityid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(int itemPosition) {
		switch (itemPosition) {
			// The label shows "不限" while the field and the stored lngCitySex become "". On the
			// next visit initView reads "" and displays "不限" again.
			case 0 :
				sex = "不限";
				tv_sex.setText(sex);
				if ("不限".equals(sex)) {
					sex = "";
				}
				FDSharedPreferencesUtil.save(this,
						"CalreTo", "lngCitySex",
						sex);
				break;

			case 1 :
				sex = "男";
				tv_sex.setText(sex);
				FDSharedPreferencesUtil.save(this,
						"CalreTo", "lngCitySex",
						sex);
				break;
			case 2 :
				sex = "女";
				tv_sex.setText(sex);
				FDSharedPreferencesUtil.save(this,
						"CalreTo", "lngCitySex",
						sex);
				break;
		}
	}

}

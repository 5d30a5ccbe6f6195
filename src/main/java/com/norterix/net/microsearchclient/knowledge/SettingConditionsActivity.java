/*
 * Lets the user pick sex and age and keeps them in the static fields Constant.SEX and
 * Constant.AGE. initView wires the four rows and preloads the stored values, marking the matching
 * sex icon. Tapping a sex row swaps the two icons and writes Constant.SEX at once, so that choice
 * sticks even if the screen is left without pressing done. The age row opens the inherited picker
 * on tv_birthday, and done writes both values and closes the screen.
 */
package com.norterix.net.microsearchclient.knowledge;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.util.BActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

/**
 * 设置条件界面
 */
public class SettingConditionsActivity extends BActivity implements
		View.OnClickListener {

	private RelativeLayout rl_woman;
	private RelativeLayout rl_man;
	private RelativeLayout rl_birthday;
	private ImageView iv_woman;
	private ImageView iv_man;
	private TextView tv_birthday;
	private Button btn_send;

	/**
	 * Default used when Constant.SEX holds neither value; the icons then keep their layout images
	 * until a row is tapped.
	 */
	private String sex = "男";
	int showYear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_conditions);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication app = (BaseApplication) getApplication();
		app.setPublicTitle(this, R.string.smart_doctor);
	}

	private void initView() {
		iv_woman = (ImageView) findViewById(R.id.iv_woman);
		iv_man = (ImageView) findViewById(R.id.iv_man);
		rl_woman = (RelativeLayout) findViewById(R.id.rl_woman);
		rl_man = (RelativeLayout) findViewById(R.id.rl_man);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		btn_send = (Button) findViewById(R.id.btn_send);

		rl_birthday.setOnClickListener(this);
		rl_woman.setOnClickListener(this);
		rl_man.setOnClickListener(this);
		btn_send.setOnClickListener(this);

		// The icons swap in pairs: icon_is_sex marks the chosen sex and icon_sex the other, the
		// same pattern onClick uses.
		if (Constant.SEX.equals("男")) {
			Constant.SEX = "男";
			sex = "男";
			iv_woman.setImageResource(R.drawable.icon_sex);
			iv_man.setImageResource(R.drawable.icon_is_sex);
		} else if (Constant.SEX.equals("女")) {
			Constant.SEX = "女";
			sex = "女";
			iv_woman.setImageResource(R.drawable.icon_is_sex);
			iv_man.setImageResource(R.drawable.icon_sex);
		}
		// Shows the stored age only when it is non-null and non-empty, so the layout's text stays
		// otherwise; done keeps it unless another date is picked.
		if (Constant.AGE != null && !"".equals(Constant.AGE)) {
			tv_birthday.setText(Constant.AGE);
			age = Constant.AGE;
		}
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_woman:// 女
			sex = "女";
			Constant.SEX = "女";
			iv_woman.setImageResource(R.drawable.icon_is_sex);
			iv_man.setImageResource(R.drawable.icon_sex);
			break;
		case R.id.rl_man:// 男
			sex = "男";
			Constant.SEX = "男";
			iv_woman.setImageResource(R.drawable.icon_sex);
			iv_man.setImageResource(R.drawable.icon_is_sex);
			break;
		case R.id.rl_birthday:// 年龄
			showDateTimePickerNo(tv_birthday);
			break;
		case R.id.btn_send:// 完成
			// If no row was tapped, sex is still its default or preloaded value, so this write
			// fixes it into Constant.SEX. age carries the preloaded value or a picked date.
			Constant.SEX = sex;
			Constant.AGE = age;
			finish();
			break;
		}
	}

}

/*
 * Hosts the symptom search screen. On creation it places a SymptomsFragment in R.id.frame. Two
 * toggle icons then swap that container between SymptomsFragment and SiteSymptomFragment, flip
 * which icon is visible and change the title. A search icon opens an inner PopupWindow whose text
 * box and buttons write the shared msg field, and another icon starts SettingConditionsActivity.
 * Each fragment is kept in a field once built, so switching back reuses the same instance.
 */
package com.norterix.net.microsearchclient.knowledge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.KeyBoardUtils;
import com.norterix.net.microsearchclient.util.PixelUtil;

@ContentView(R.layout.activity_intelligent_doctor)
public class IntelligentDoctorActivity extends FragmentActivity {

	@ViewInject(R.id.tv_back_public_title)
	private TextView title;

	@ViewInject(R.id.iv_region_human)
	private ImageView iv_region_human;
	@ViewInject(R.id.iv_change_human)
	private ImageView iv_change_human;

	private FragmentManager manager;
	/**
	 * Reassigned on every setDefaultFragment or onclick call, because a FragmentTransaction can be
	 * committed only once and each action needs a fresh one.
	 */
	private FragmentTransaction transaction;

	private SymptomsFragment sypFragment;
	private SiteSymptomFragment siteSypFragment;

	/**
	 * Holds the last trimmed query taken by the search button, and is reset to empty by cancel;
	 * the popup writes it through the outer instance.
	 */
	String msg = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must run before setDefaultFragment and before any click, since it fills the
		// @ViewInject fields and binds the @OnClick handler.
		ViewUtils.inject(this);
		setDefaultFragment();
	}

	public void setDefaultFragment() {
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();

		sypFragment = new SymptomsFragment();
		transaction.replace(R.id.frame, sypFragment);
		transaction.commit();
	}

	@OnClick({ R.id.iv_region_human, R.id.iv_change_human, R.id.iv_add_family, R.id.iv_region_search })
	public void onclick(View v) {
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		// The transaction is committed after the switch for every id, so the search and add-family
		// branches commit one that holds no operations.
		switch (v.getId()) {
		case R.id.iv_region_search:
			// show the search popup just below the title bar
			int y = (int) (PixelUtil.dp2px(50, IntelligentDoctorActivity.this) + PixelUtil
					.getStatusBarHeight(IntelligentDoctorActivity.this));
			PopwindowSearch search = new PopwindowSearch();
			// The vertical offset is the dp2px result for 50 plus the status bar height, and
			// Gravity.TOP measures that y from the top of the decor view.
			search.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, y);
			break;
		case R.id.iv_region_human:
			// The fragment is built only on first use; later clicks replace the frame with the
			// same instance.
			if (sypFragment == null)
				sypFragment = new SymptomsFragment();
			transaction.replace(R.id.frame, sypFragment);
			iv_region_human.setVisibility(View.GONE);
			iv_change_human.setVisibility(View.VISIBLE);
			title.setText(R.string.intelligent_doctor);
			break;
		case R.id.iv_change_human:
			if (siteSypFragment == null)
				siteSypFragment = new SiteSymptomFragment();
			transaction.replace(R.id.frame, siteSypFragment);
			iv_change_human.setVisibility(View.GONE);
			iv_region_human.setVisibility(View.VISIBLE);
			title.setText(R.string.region_search);
			break;
		case R.id.iv_add_family:
			startActivity(new Intent(IntelligentDoctorActivity.this, SettingConditionsActivity.class));
			break;
		}
		transaction.commit();
	}

	class PopwindowSearch extends PopupWindow implements View.OnClickListener,
			TextWatcher {

		EditText et_message;
		Button btn_search, btn_cancel;

		@SuppressLint("InflateParams")
		private void initView(Context context) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.public_search, null);
			et_message = (EditText) view.findViewById(R.id.et_message);
			et_message.addTextChangedListener(this);
			et_message.setHint("症状查询");
			btn_search = (Button) view.findViewById(R.id.btn_search);
			btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(this);
			btn_search.setOnClickListener(this);
			setContentView(view);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			// A non-null background is what lets a focusable PopupWindow close on an outside touch
			// or back press on older platform versions.
			setBackgroundDrawable(new BitmapDrawable());
			setTouchable(true);
			setAnimationStyle(R.style.popwin_anim_style);
		}

		public PopwindowSearch() {
			initView(IntelligentDoctorActivity.this);
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_cancel:
				// Cancel hides itself, empties both the box and msg, and closes the keyboard.
				btn_cancel.setVisibility(View.GONE);
				et_message.setText("");
				msg = "";
				KeyBoardUtils.closeKeybord(et_message,
						IntelligentDoctorActivity.this);
				break;
			case R.id.btn_search:
				msg = et_message.getText().toString().trim();
				// Empty or whitespace-only input only shows the hint toast; otherwise msg keeps
				// the trimmed text and the keyboard closes.
				if ("".equals(msg)) {
					Toast.makeText(
							IntelligentDoctorActivity.this,
							IntelligentDoctorActivity.this.getResources()
									.getString(R.string.hint_input_content),
							Toast.LENGTH_SHORT).show();
				} else {
					KeyBoardUtils.closeKeybord(et_message,
							IntelligentDoctorActivity.this);
				}
				break;

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Cancel is shown only while the text has a non-whitespace character. For example, "
			// " hides it and " a" shows it.
			if (!"".equals(s.toString().trim())) {
				btn_cancel.setVisibility(View.VISIBLE);
			} else {
				btn_cancel.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The shared title is set on every resume, so it reads intelligent_doctor again after
		// returning from another screen.
		BaseApplication.mInstance.setPublicTitle(this, R.string.intelligent_doctor);
	}

}

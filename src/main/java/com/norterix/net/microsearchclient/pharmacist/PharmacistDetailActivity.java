/*
 * Shows one pharmacist's details, fetched by pharmacist_id, and lets the user call the listed
 * number. onCreate sends the request, and handler fills the views and keeps detail, which the call
 * button needs. Before calling, the static pharmacist_id1 and isCallOutForPharmacist are set for
 * PhoneStatReceiver. That receiver is registered in onResume and stays registered through onStop
 * while a call is out. Users who are not logged in go to the login screen instead of calling.
 */
package com.norterix.net.microsearchclient.pharmacist;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.finddrugstore.PhoneStatReceiver;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.NetManagement;

import java.util.HashMap;

/**
 * 药师详情：getPharmacistDetail；拨打电话后由 PhoneStatReceiver 打开评价页（appraisal_type 1）
 */
public class PharmacistDetailActivity extends Activity implements View.OnClickListener {
	/** 拨打电话后的状态，true 是电话打出去 */
	public static boolean isCallOutForPharmacist = false;
	/** 被评价的药师 id */
	public static String pharmacist_id1 = "";

	private String pharmacist_id;
	/**
	 * Null until a successful detail response arrives; until then the call button does nothing for
	 * a logged-in user.
	 */
	private HashMap<String, Object> detail;
	private PhoneStatReceiver mPhoneReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pharmacist_detail);
		BaseApplication.mInstance.setPublicTitle(this, "药师详情");
		pharmacist_id = getIntent().getStringExtra("pharmacist_id");
		findViewById(R.id.rl_pharmacist_tel).setOnClickListener(this);
		NetManagement.getNetManagement(this).getJson(handler, new String[]{"client_key", "pharmacist_id"},
				new String[]{"YOUR_CLIENT_KEY", pharmacist_id}, Interfaces.GETPHARMACISTDETAIL, "正在加载");
	}

	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Only code 2002 with state 10001 updates the screen; otherwise the views keep their
			// layout defaults.
			if (msg.what == 2002 && "10001".equals(DataUtils.getString((HashMap<String, Object>) msg.obj, "state"))) {
				// The detail fields sit in a map under list in the response.
				detail = (HashMap<String, Object>) ((HashMap<String, Object>) msg.obj).get("list");
				ImageLoader.getInstance().displayImage(DataUtils.getString(detail, "head_portrait"),
						(ImageView) findViewById(R.id.iv_pharmacist_head));
				((TextView) findViewById(R.id.tv_pharmacist_name)).setText(DataUtils.getString(detail, "pharmacist_name"));
				((TextView) findViewById(R.id.tv_pharmacist_store)).setText(DataUtils.getString(detail, "drugstrore_name"));
				((TextView) findViewById(R.id.tv_pharmacist_advisory)).setText(DataUtils.getString(detail, "advisory_count") + "人咨询");
				((RatingBar) findViewById(R.id.rtb_pharmacist)).setRating(Float.parseFloat(DataUtils.getString(detail, "total_scale")));
				((TextView) findViewById(R.id.tv_pharmacist_tel)).setText(DataUtils.getString(detail, "tel"));
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The null check avoids registering twice when onResume runs again while the receiver
		// survived onStop during a call.
		if (mPhoneReceiver == null) {
			mPhoneReceiver = new PhoneStatReceiver();
			IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
			intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
			registerReceiver(mPhoneReceiver, intentFilter);
		}
	}

	@Override
	public void onClick(View v) {
		// The login flag is stored as the string true under key loging in the CalreTo preferences.
		if (!"true".equals(FDSharedPreferencesUtil.get(this, "CalreTo", "loging"))) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if (detail != null) {
			// Set before dialling so that the static values, read after the call ends, name the
			// pharmacist to appraise.
			pharmacist_id1 = pharmacist_id;
			isCallOutForPharmacist = true;
			// ACTION_CALL dials immediately rather than opening the dialer.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + DataUtils.getString(detail, "tel"))));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 电话打出去时保留监听，挂断后打开评价页
		if (!isCallOutForPharmacist) {
			unregisterReceiver(mPhoneReceiver);
			// Cleared so that the next onResume registers a fresh receiver.
			mPhoneReceiver = null;
		}
	}
}

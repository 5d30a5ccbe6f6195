/*
 * Activity whose whole screen is the shared public_title layout, titled 挂号 through
 * BaseApplication.setPublicTitle once that layout has been set.
 */
package com.norterix.net.microsearchclient.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;

/**
 * 挂号：医疗服务页的入口，显示标题栏“挂号”
 */
public class RegistrationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_title);
		BaseApplication.mInstance.setPublicTitle(this, "挂号");
	}
}

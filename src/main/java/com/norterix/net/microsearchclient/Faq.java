/*
 * Opens a screen with only the shared title layout and sets its title to "常见问题"; it has no other
 * content or behavior.
 */
package com.norterix.net.microsearchclient;

import android.app.Activity;
import android.os.Bundle;

import com.norterix.net.microsearchclient.util.BaseApplication;

/**
 * 常见问题：旧首页侧滑菜单的一项，显示标题栏“常见问题”
 */
public class Faq extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_title);
		BaseApplication.mInstance.setPublicTitle(this, "常见问题");
	}
}

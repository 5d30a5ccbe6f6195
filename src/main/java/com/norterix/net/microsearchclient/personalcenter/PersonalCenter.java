/*
 * Hosts NewMeFragment as the whole content of the screen.
 */
package com.norterix.net.microsearchclient.personalcenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norterix.net.microsearchclient.fragment.NewMeFragment;

/**
 * 个人中心：显示主界面“我”的内容（NewMeFragment）
 */
public class PersonalCenter extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation; after recreation the fragment manager restores the existing
		// fragment, so adding it again would create a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new NewMeFragment()).commit();
		}
	}
}

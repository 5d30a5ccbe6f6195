/*
 * Base two-level list fragment that sets type code "1" before its view requests data.
 */
package com.norterix.net.microsearchclient.cloudmedicine;

import android.os.Bundle;

/**
 * 人群
 */
public class CrowdFragment extends CloudBaseFramgment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTypeCode("1");
	}

}

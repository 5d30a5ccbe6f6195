/*
 * Disease-browsing fragment that runs the shared list flow with type code "3".
 */
package com.norterix.net.microsearchclient.cloudmedicine;

import android.os.Bundle;

public class BodyPartFragment extends CloudBaseFramgment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTypeCode("3");
	}
}

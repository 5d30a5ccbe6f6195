/*
 * Sets type code "2" on the shared cloud base fragment, after the base class's own onCreate has
 * run.
 */
package com.norterix.net.microsearchclient.cloudmedicine;

import android.os.Bundle;

public class SectionOfficeFragment extends CloudBaseFramgment {
	@Override
	public void onCreate(Bundle savedInstanceStnew) {
		super.onCreate(savedInstanceStnew);
		setTypeCode("2");		
	}
}

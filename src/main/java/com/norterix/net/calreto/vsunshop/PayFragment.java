/*
 * Order-list fragment that sets its order type to "2" after the base class's onCreate.
 */
package com.norterix.net.calreto.vsunshop;

import android.os.Bundle;

public class PayFragment extends OrderBaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOrderType("2");
	}
}

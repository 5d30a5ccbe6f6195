/*
 * Order list page for order type "3", which is set in onCreate after the base class's own onCreate
 * has run.
 */
package com.norterix.net.calreto.vsunshop;

import android.os.Bundle;

/**
 * 待评价（订单类型"3"）
 */
public class EvaluateFragment extends OrderBaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOrderType("3");
	}
}

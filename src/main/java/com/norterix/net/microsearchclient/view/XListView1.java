/*
 * Behaves exactly as XListView; both constructors pass straight through and nothing is overridden.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与XListView相同的下拉刷新列表（XListView1.IXListViewListener即XListView.IXListViewListener）
 */
public class XListView1 extends XListView {

	public XListView1(Context context) {
		super(context);
	}

	public XListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

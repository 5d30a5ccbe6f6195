/*
 * A plain ViewPager with the stock constructors, plus an OnPageChangeListener interface that adds
 * nothing to ViewPager's own.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 订单页的ViewPager，带自己的OnPageChangeListener类型
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}
}

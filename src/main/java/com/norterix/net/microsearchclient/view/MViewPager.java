/*
 * A ViewPager that stops taking over touches while the static ShowWebImageActivity.doubleClickFlag
 * is set.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图的ViewPager：图片放大着（ShowWebImageActivity.doubleClickFlag）时不翻页，手势留给图片
 */
public class MViewPager extends ViewPager {

	public MViewPager(Context context) {
		super(context);
	}

	public MViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With the flag set it never intercepts, so every gesture reaches the page's child view.
		return !ShowWebImageActivity.doubleClickFlag && super.onInterceptTouchEvent(ev);
	}
}

/*
 * ViewPager that reports single taps. A GestureDetector built in the constructor calls the
 * listener with the current page index, but only for events the caller forwards to it.
 */
package com.norterix.net.microsearchclient.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 放在可滚动页面里的轮播图ViewPager：单击时把当前页通知onSimpleClickListener。
 * 调用者在自己的OnTouchListener里把事件交给getGestureDetector()。
 */
public class ChildViewPager extends ViewPager {

	private onSimpleClickListener mOnSimpleClickListener;
	private GestureDetector mGestureDetector;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The index is the raw pager position; with a looping adapter such as
				// PagerAdapterCircle_Image, the caller reduces it modulo the item count.
				if (mOnSimpleClickListener != null)
					mOnSimpleClickListener.setOnSimpleClickListenr(getCurrentItem());
				// Returning false leaves the tap unconsumed by the detector.
				return false;
			}
		});
	}

	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}

	public void setOnSimpleClickListener(onSimpleClickListener onSimpleClickListener) {
		mOnSimpleClickListener = onSimpleClickListener;
	}

	public interface onSimpleClickListener {
		void setOnSimpleClickListenr(int position);
	}
}

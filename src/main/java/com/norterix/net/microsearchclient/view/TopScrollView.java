/*
 * Extends FloatingScrollView and forwards every scroll position change, with new and old offsets,
 * to one optional listener.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 每次滚动都通知OnScrollChangedListener的ScrollView（标题栏随滚动渐显）
 */
public class TopScrollView extends FloatingScrollView {

	private OnScrollChangedListener mOnScrollChangedListener;

	public TopScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The parent handles the change first, then the listener gets the same four values.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null)
			mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
	}
}

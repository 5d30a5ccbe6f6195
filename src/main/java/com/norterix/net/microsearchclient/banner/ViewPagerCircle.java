/*
 * Advances the pager automatically by reposting one Runnable on the view's own message queue every
 * mDelay milliseconds.
 */
package com.norterix.net.microsearchclient.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播图ViewPager：openTimeCircle后每隔给定的毫秒翻到下一页，closeTimeCircle停止
 */
public class ViewPagerCircle extends ViewPager {

	private int mDelay;
	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			// The page wraps after the last one, e.g. with 3 pages it goes from page 2 to page 0;
			// with fewer than 2 pages the Runnable only reschedules.
			if (getAdapter() != null && getAdapter().getCount() > 1)
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			postDelayed(this, mDelay);
		}
	};

	public ViewPagerCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void openTimeCircle(int delay) {
		mDelay = delay;
		// Pending runs are removed first, so repeated calls keep a single loop.
		removeCallbacks(mNextPage);
		postDelayed(mNextPage, delay);
	}

	public void closeTimeCircle() {
		removeCallbacks(mNextPage);
	}
}

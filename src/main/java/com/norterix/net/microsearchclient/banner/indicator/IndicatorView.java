/*
 * Draws an ImageIndicator centred in this view and redraws it whenever the attached pager selects
 * a page.
 */
package com.norterix.net.microsearchclient.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.norterix.net.microsearchclient.banner.ViewPagerCircle;
import com.norterix.net.microsearchclient.banner.indicator.type.ImageIndicator;

/**
 * 轮播图下的页码指示：跟着ViewPagerCircle翻页，选中的点为当前页（页数取余点数）
 */
public class IndicatorView extends View {

	private ImageIndicator mIndicator;
	private int mSelected;

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(final ViewPagerCircle viewPager) {
		// This replaces any page-change listener already set on the pager.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mSelected = position;
				invalidate();
			}
		});
		mSelected = viewPager.getCurrentItem();
	}

	public void setIndicator(ImageIndicator indicator) {
		mIndicator = indicator;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The page is reduced by the dot count, e.g. page 5 with 3 dots selects dot 2; nothing is
		// drawn without an indicator or without dots.
		if (mIndicator != null && mIndicator.getCount() > 0)
			mIndicator.draw(canvas, mSelected % mIndicator.getCount(), getWidth(), getHeight());
	}
}

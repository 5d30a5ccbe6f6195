/*
 * A centered text header or footer that starts invisible and fades in with the pull fraction. It
 * is fully shown while released or refreshing and hides again on reset.
 */
package com.norterix.net.microsearchclient.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * CanRefreshLayout的头部/尾部：显示initWithString给的文字，拉出的比例越大越清楚
 */
public class StoreHouseRefreshView extends TextView implements CanRefresh {

	public StoreHouseRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setAlpha(0);
	}

	public void initWithString(String str) {
		setText(str);
	}

	@Override
	public void onPrepare() {
		setAlpha(1);
	}

	@Override
	public void onPositionChange(float f) {
		// Alpha is capped at 1, so a fraction of 0.4 gives alpha 0.4 and an over-pull of 1.7 gives
		// 1.
		setAlpha(Math.min(f, 1));
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onReset() {
		setAlpha(0);
	}

	@Override
	public void onRelease() {
		setAlpha(1);
	}

	@Override
	public void setIsHeaderOrFooter(boolean isHeader) {
	}
}

/*
 * Answers pulls from canScrollVertically, where -1 asks about upward scrolling and 1 about
 * downward, so content shorter than the view permits both pulls.
 */
package com.norterix.net.microsearchclient.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 到顶可下拉、到底可上拉的ScrollView
 */
public class PullableScrollView extends ScrollView implements Pullable {

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return !canScrollVertically(-1);
	}

	@Override
	public boolean canPullUp() {
		return !canScrollVertically(1);
	}
}

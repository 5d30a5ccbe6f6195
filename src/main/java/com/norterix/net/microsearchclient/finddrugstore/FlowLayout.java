/*
 * onMeasure measures every child against the available width and runs layoutRows without placing
 * anything to get the total height. onLayout runs the same routine again to place the children, so
 * both passes break rows in the same places. Child margins are not considered.
 */
package com.norterix.net.microsearchclient.finddrugstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排，一行放不下就换行
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An unbounded width means no wrapping: everything goes on one row, and the reported width
		// falls back to 0 before resolveSize.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			width = Integer.MAX_VALUE;
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED));
		int height = layoutRows(width, false);
		setMeasuredDimension(resolveSize(width == Integer.MAX_VALUE ? 0 : width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutRows(r - l, true);
	}

	/** 按宽度分行，返回总高度；layout为true时摆放子View */
	private int layoutRows(int width, boolean layout) {
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x > left padding check puts a child wider than the row on its own row instead of
			// leaving an empty one. E.g. width 300 with children 120×40, 120×50 and 120×30 wraps
			// the third child, giving height 50 + 30 = 80 without padding.
			if (x + w > width - getPaddingRight() && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			if (layout)
				child.layout(x, y, x + w, y + h);
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight + getPaddingBottom();
	}
}

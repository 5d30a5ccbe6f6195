/*
 * Turns a horizontal-style progress bar upright by swapping width and height when measuring and
 * sizing, then rotating the canvas to draw.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 竖直的进度条，从下往上增长
 */
public class VerticalProgressBar extends ProgressBar {

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// Measured with the specs swapped, so the result is swapped back into this view's own
		// orientation.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// 横向进度条逆时针转90度画
		c.rotate(-90);
		// After the -90 degree turn, shifting by the height brings the drawing back inside the
		// view.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}
}

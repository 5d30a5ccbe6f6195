/*
 * Clips the image to the largest centered circle through RoundImageView's clip hook, then strokes
 * a 2dp ring over it.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 圆形图片，可带一圈边框（setBorderColor，透明色即无边框）
 */
public class MyCircleImageView extends RoundImageView {

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyCircleImageView(Context context) {
		this(context, null);
	}

	public MyCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics()));
		// Colour 0 is fully transparent, so no ring shows until setBorderColor is called.
		mBorderPaint.setColor(0);
	}

	public void setBorderColor(int borderColor) {
		mBorderPaint.setColor(borderColor);
		invalidate();
	}

	@Override
	protected void buildClipPath(Path path, int width, int height) {
		path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = mBorderPaint.getStrokeWidth();
		// The ring is drawn after the parent has restored the canvas, so it is not clipped;
		// insetting by half the stroke keeps it inside the view, e.g. a 100x80 view with a 4px
		// stroke gets radius 40 - 2 = 38.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - stroke / 2,
				mBorderPaint);
	}
}

/*
 * Clips the image to a rounded rectangle on every draw; subclasses change the shape through
 * buildClipPath.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 圆角图片：图片按setRectAdius给的半径（像素，默认8dp）裁成圆角矩形
 */
public class RoundImageView extends ImageView {

	private float mRadius;
	/**
	 * Reused on each draw and reset before it is rebuilt.
	 */
	protected final Path mClipPath = new Path();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
	}

	public void setRectAdius(float radius) {
		mRadius = radius;
		invalidate();
	}

	/** 裁剪的形状 */
	protected void buildClipPath(Path path, int width, int height) {
		path.addRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClipPath.reset();
		// Rebuilt on each draw, so size changes and a new radius are picked up.
		buildClipPath(mClipPath, getWidth(), getHeight());
		// Restoring to the saved count limits the clip to the image itself; anything a subclass
		// draws after super.onDraw is not clipped.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}

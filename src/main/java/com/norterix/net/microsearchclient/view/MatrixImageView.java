/*
 * Feeds every touch to a pinch detector and a gesture detector. Pinching switches to MATRIX scale
 * type and scales the shared matrix, dragging pans it only while zoomed, a double tap returns to
 * FIT_CENTER, and a confirmed single tap goes to the listener.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片；双击复原，单击通知OnSingleTapListener。
 * 没放大时不拦截滑动，外层ViewPager照常翻页。
 */
public class MatrixImageView extends ImageView {

	private final Matrix mMatrix = new Matrix();
	/**
	 * Zoom relative to the fitted image, held between 1 and 4.
	 */
	private float mScale = 1;
	private OnSingleTapListener mOnSingleTapListener;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public MatrixImageView(Context context) {
		this(context, null);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the new total zoom, then turns it back into a step: at 3x with a pinch
				// factor of 1.5, 4.5 clamps to 4, so the step is 4/3.
				float factor = Math.max(1, Math.min(4, mScale * detector.getScaleFactor())) / mScale;
				mScale *= factor;
				zoom().postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mOnSingleTapListener != null)
					mOnSingleTapListener.onSingleTap();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The matrix is left as it is; the next pinch recaptures it from FIT_CENTER
				// through zoom().
				mScale = 1;
				setScaleType(ScaleType.FIT_CENTER);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScale > 1) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
	}

	/** 从FIT_CENTER切到矩阵缩放时，矩阵先取当前的显示位置 */
	private Matrix zoom() {
		if (getScaleType() != ScaleType.MATRIX) {
			// Copying the matrix the view is drawing with keeps the image from jumping when the
			// scale type changes.
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		return mMatrix;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// While zoomed or during a multi-finger touch, the parent is asked not to intercept, so
		// drags and pinches stay with this view instead of paging.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(mScale > 1 || event.getPointerCount() > 1);
		return true;
	}

	public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener) {
		mOnSingleTapListener = onSingleTapListener;
	}

	public interface OnSingleTapListener {
		public void onSingleTap();
	}
}

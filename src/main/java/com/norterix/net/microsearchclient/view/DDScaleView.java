/*
 * An ImageView that draws one DDObject itself on a black background and lets the user pan it with
 * one finger and pinch-zoom it with two. On the first draw after a bitmap is set, it reads the
 * view size and fits the bitmap. Touch handling updates the object's position and scale, then
 * invalidates. Lifting a second finger while below the fitted scale refits the image on a worker
 * thread; the handler then clears ShowWebImageActivity.doubleClickFlag (which panning and zooming
 * set) and redraws on the main thread. A tap that barely moves calls the click listener.
 */
package com.norterix.net.microsearchclient.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.Timer;

@SuppressLint({ "WrongCall", "ViewConstructor", "DrawAllocation",
		"HandlerLeak" })
public class DDScaleView extends ImageView {
	// Null when built with a constructor that takes no bitmap, until setBitmap is called. Drawing
	// and touch handling skip it while null.
	DDObject object;

	// The scale the pinch works from. It is set to the object's scale when the second finger
	// lands.
	float dragScale = 0;
	// Fitted scale computed by init. It stays 0 until the first draw, and reset does nothing while
	// it is 0.
	float initScale;
	// A Handler created without a Looper is bound to the thread that builds the view, so messages
	// sent from the worker threads run this UI work on that thread.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowWebImageActivity.doubleClickFlag = false;
			ShowWebImageActivity.viewPager.invalidate();
			DDScaleView.this.invalidate();
		};
	};
	Timer timer = new Timer();
	boolean flagForMoving = false;
	float lastPosX, lastPosY;
	float lastTouchX, lastTouchY;
	float currentTouchY;
	float currtPosX, currtPosY;
	float currtTouchX;
	float lastLen;
	float WIDTH, HEIGHT;
	float downX = 0, downY = 0;
	long firClick, secClick;
	int count;
	boolean isGotScreenSize;
	DDScaleViewListener ddScaleViewListener;

	public DDScaleView(Context context) {
		super(context);
	}
	
	public DDScaleView(Context context,Bitmap bitmap) {
		super(context);
		this.object = new DDObject(bitmap);
	}

	public DDScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {

		this.object = new DDObject(bitmap);
		// Clearing the flag makes the next onDraw read the view size and fit the new bitmap.
		isGotScreenSize = false;
		invalidate();

	}

	public DDObject getDDObject() {
		return this.object;
	}

	// Recycles the bitmap and drops the object. After this, drawing and touch do nothing until
	// setBitmap is called again.
	public void release() {
		if (object != null) {
			if (object.getBitmap() != null
					&& !object.getBitmap().isRecycled()) {
				object.getBitmap().recycle();
			}
			object = null;
		}
	}

	/**
	 * 重置图片缩放程度，和位置
	 */
	public void reset() {
		if (initScale != 0) {
			object.setScale(initScale);
			object.setPosX(WIDTH / 2);
			object.setPosY(HEIGHT / 2);
		}
	}

	protected void init() {
		if (object != null) {
			object.setPosX(WIDTH / 2);
			object.setPosY(HEIGHT / 2);
			
			// Fits the shorter view side. Because getScaledWidth is bitmap width times scale, the
			// result equals WIDTH divided by the bitmap width. For example, a 1000-pixel-wide
			// bitmap in a 500-pixel-wide portrait view gives 0.5.
			if (WIDTH < HEIGHT) {
				initScale = object.getScale() * (WIDTH) / object.getScaledWidth();
			} else {
				initScale = object.getScale() * (HEIGHT) / object.getScaledHeight();
			}
			object.setScale(initScale);

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Adds anti-aliasing and bitmap filtering, so scaled and rotated bitmaps draw smoothly.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Drawn after super.onDraw, so the black covers anything ImageView drew itself. Only the
		// DDObject shows on top.
		canvas.drawColor(Color.BLACK);
		// The view has no size until layout, so the size is read on the first draw and init runs
		// only once per bitmap.
		if (!isGotScreenSize && object != null) {
			WIDTH = getWidth();
			HEIGHT = getHeight();
			init();
			isGotScreenSize = true;
		}
		if (object != null)
			object.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (object == null) {
			// Returning false without an object lets the event go to the parent.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		// ACTION_MASK removes the pointer index, so POINTER_DOWN and POINTER_UP match whichever
		// finger changed.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Saves where the finger and the object started, so a move can add the finger's offset
			// to the start position.
			if (event.getPointerCount() == 1) {
				flagForMoving = false;
				lastTouchX = x;
				lastTouchY = y;
				lastPosX = object.getPosX();
				lastPosY = object.getPosY();
				System.out.println("down");
				downX = event.getX();
				downY = event.getY();
			}
		}
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			// Starting distance between the first two pointers, for the pinch.
			lastLen = getLenOf2Point(event.getX(0), event.getY(0),
					event.getX(1), event.getY(1));
			dragScale = object.getScale();
		}
			break;

		case MotionEvent.ACTION_POINTER_UP: {
			restoreInitScale();

		}
			break;
		case MotionEvent.ACTION_MOVE: 
		{
			flagForMoving = true;
			// One-finger panning works only while zoomed past the fitted scale. At the fitted
			// scale, a drag does not move the image.
			if (event.getPointerCount() == 1
					&& object.getScale() > initScale) {
				ShowWebImageActivity.doubleClickFlag = true;
				object.setPosX(lastPosX + x - lastTouchX);
				object.setPosY(lastPosY + y - lastTouchY);
				// Keeps the image edges from leaving the view horizontally. With a scaled width of
				// 1000 in a 500-wide view, posX stays between 0 and 500. Hitting an edge clears
				// the flag and redraws the pager.
				if (object.getPosX() - object.getScaledWidth() / 2 > 0) {
					object.setPosX(object.getScaledWidth() / 2);
					{
						ShowWebImageActivity.doubleClickFlag = false;
						ShowWebImageActivity.viewPager.invalidate();
					}
				}
				if (object.getPosX() + object.getScaledWidth() / 2 < WIDTH) {
					object.setPosX(WIDTH - object.getScaledWidth() / 2);
					{
						ShowWebImageActivity.doubleClickFlag = false;
						ShowWebImageActivity.viewPager.invalidate();
					}
				}
			} else if (event.getPointerCount() == 2) {
				ShowWebImageActivity.doubleClickFlag = true;

				float currentLen = getLenOf2Point(event.getX(0), event.getY(0),
						event.getX(1), event.getY(1));
				// Distance changes of 2 pixels or less are dropped. Every 500 pixels of change
				// moves the scale by 1, so spreading the fingers by 100 pixels adds 0.2. The new
				// scale is applied only above 0.2.
				if (Math.abs(lastLen - currentLen) > 2) {
					dragScale += (currentLen - lastLen) / 500;
					if (dragScale > 0.2f) {
						object.setScale(dragScale);
					}
				}

				// Updated even when the change was dropped, so slow spreads under 3 pixels per
				// event never add up.
				lastLen = currentLen;
			}
		}
			break;
			case MotionEvent.ACTION_UP: {
				float currtScale=object.getScale();
				// Counts as a tap when the finger ends less than 5 pixels from where it went down
				// on both axes.
				if (Math.abs(event.getX() - downX) < 5
						&& Math.abs(event.getY() - downY) < 5) {
					if (ddScaleViewListener != null) {
							ddScaleViewListener.click();
						}

						
					}
				downX = 0;
				downY = 0;
			}
			break;

		}

		// Every handled event redraws, and returning true keeps the rest of the gesture coming to
		// this view.
		invalidate();
		return true;
	}

	public void restoreInitScale() {
		// Runs only when the pinch ended below the fitted scale. init then recentres and refits
		// the image, and the handler redraws.
		if (dragScale < initScale) {

			new Thread() {
				@Override
				public void run() {
					super.run();
					DDScaleView.this.init();
					handler.sendEmptyMessage(0);
				}
			}.start();
		}
	}
// Pulls each edge back to the view's border on both axes, so no gap is left inside the view, then
// redraws through the handler.
public void restoreInitPosition() {
	new Thread() {
		@Override
		public void run() {
			super.run();
			if (object.getPosX() - object.getScaledWidth() / 2 > 0) {
				object.setPosX(object.getScaledWidth() / 2);
			}
			if (object.getPosX() + object.getScaledWidth() / 2 < WIDTH) {
				object.setPosX(WIDTH - object.getScaledWidth() / 2);

			}
			if (object.getPosY() - object.getScaledHeight() / 2 > 0) {
				object.setPosY(object.getScaledHeight() / 2);
			}
			if (object.getPosY() + object.getScaledHeight() / 2 < HEIGHT) {
				object.setPosY(HEIGHT - object.getScaledHeight() / 2);

			}
			handler.sendEmptyMessage(0);
		}
	}.start();
}
	public static float getLenOf2Point(float x1, float y1, float x2, float y2) {
		// Euclidean distance between two points.
		return FloatMath.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	public void setDDScaleViewListener(DDScaleViewListener ddScaleViewListener) {
		this.ddScaleViewListener = ddScaleViewListener;
	}

	public interface DDScaleViewListener {
		void click();
	}

}

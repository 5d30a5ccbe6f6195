/*
 * A ScrollView that reports its vertical scroll offset to a listener during touches, and keeps
 * reporting after the finger lifts while the view is still scrolling. On ACTION_UP it posts a
 * delayed message, and the handler reposts itself every 5 ms while the offset keeps changing.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 悬浮高度随滚动刷新的ScrollView
 */
public class FloatingScrollView extends ScrollView {

	private OnScrollListener onScrollListener;
	/**
	 * Shared by the touch handler and the polling handler. Polling stops once a read matches this
	 * value.
	 */
	private int lastScrollY;

	public FloatingScrollView(Context context) {
		super(context, null);
	}

	public FloatingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public FloatingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param onScrollListener
	 *            OnScrollListener
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onScrollListener != null) {
			// Read before super handles the event, so the reported value is the offset from before
			// this event.
			lastScrollY = getScrollY();
			onScrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// The first poll runs after 20 ms. If the offset has not changed by then, polling
			// reports once and stops.
			handler.sendMessageDelayed(handler.obtainMessage(), 20);
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 滚动位置的回调
	 */
	public interface OnScrollListener {
		public void onScroll(int scrollY);
	}

	// 抬手后持续轮询滚动位置，直到滚动停止
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int scrollY = getScrollY();
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			// Called on every poll, including the last one, when the offset has stopped changing.
			if (onScrollListener != null) {
				onScrollListener.onScroll(scrollY);
			}
		};
	};
}

/*
 * Connects PullToRefreshView's header and footer callbacks to two simple listeners and forwards
 * drag states to header and footer views that implement CanRefresh. The header and footer are
 * looked up by id among the inflated children, and each is told its role. The layout registers
 * itself as its own header and footer refresh listener, and callers end either action with
 * refreshComplete.
 */
package com.norterix.net.microsearchclient.canrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.view.PullToRefreshView;

/**
 * 下拉刷新、上拉加载更多的容器。头部、内容、尾部是布局里的子View（id为can_refresh_header、
 * can_content_view、can_refresh_footer），头部和尾部实现CanRefresh，随拖动收到各状态的回调。
 */
public class CanRefreshLayout extends PullToRefreshView implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private OnRefreshListener mOnRefreshListener;
	private OnLoadMoreListener mOnLoadMoreListener;

	public CanRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registering itself lets onHeaderRefresh and onFooterRefresh reach whichever listener the
		// caller sets later.
		setOnHeaderRefreshListener(this);
		setOnFooterRefreshListener(this);
	}

	@Override
	protected void initHeaderFooter() {
		mHeaderView = findViewById(R.id.can_refresh_header);
		mFooterView = findViewById(R.id.can_refresh_footer);
		// Views that don't implement CanRefresh are allowed; they just receive no state callbacks
		// here or in onStateChanged.
		if (mHeaderView instanceof CanRefresh)
			((CanRefresh) mHeaderView).setIsHeaderOrFooter(true);
		if (mFooterView instanceof CanRefresh)
			((CanRefresh) mFooterView).setIsHeaderOrFooter(false);
	}

	@Override
	protected void onStateChanged(View view, boolean header, int state, float fraction) {
		if (!(view instanceof CanRefresh))
			return;
		CanRefresh refresh = (CanRefresh) view;
		switch (state) {
		case STATE_PULL:
			refresh.onPositionChange(fraction);
			break;
		case STATE_RELEASE:
			refresh.onRelease();
			break;
		case STATE_REFRESHING:
			refresh.onPrepare();
			break;
		// Every state other than pulling, released or refreshing counts as finished: onComplete
		// runs, then onReset, in that order.
		default:
			refresh.onComplete();
			refresh.onReset();
		}
	}

	public void setRefreshEnabled(boolean enable) {
		mHeaderEnabled = enable;
	}

	public void setLoadMoreEnabled(boolean enable) {
		mFooterEnabled = enable;
	}

	/** 结束刷新或加载更多 */
	public void refreshComplete() {
		reset();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// With no listener set, the trigger is simply ignored, so a refresh can start before any
		// listener exists.
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (mOnLoadMoreListener != null)
			mOnLoadMoreListener.onLoadMore();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}

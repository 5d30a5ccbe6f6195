/*
 * Pull-down-only refresh container built on the two-ended view.PullToRefreshView: footer refresh
 * is turned off, and the parent's header callback is adapted to the simpler OnRefreshListener.
 */
package com.norterix.net.microsearchclient.refreshanim;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 只有下拉刷新的容器（view.PullToRefreshView的头部部分）
 */
public class PullToRefreshView extends com.norterix.net.microsearchclient.view.PullToRefreshView {

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooterEnabled = false;
	}

	/**
	 * Each header refresh calls listener.onRefresh.
	 */
	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(com.norterix.net.microsearchclient.view.PullToRefreshView view) {
				listener.onRefresh();
			}
		});
	}

	/** true显示刷新中的头部（不通知监听），false收起 */
	public void setRefreshing(boolean refreshing) {
		if (refreshing)
			showRefreshing(true);
		else
			reset();
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}

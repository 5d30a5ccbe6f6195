/*
 * Adapts PullToRefreshView to one two-method listener. The layout registers itself for header and
 * footer events and forwards them. Callers end each gesture through refreshFinish or
 * loadmoreFinish, which call the matching completion method.
 */
package com.norterix.net.microsearchclient.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.norterix.net.microsearchclient.view.PullToRefreshView;

/**
 * 下拉刷新、上拉加载更多的容器；内容View实现Pullable时由它决定能否拉动
 */
public class PullToRefreshLayout extends PullToRefreshView implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private OnRefreshListener mListener;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both callbacks point at this object, so a listener set later through
		// setOnRefreshListener still receives them.
		setOnHeaderRefreshListener(this);
		setOnFooterRefreshListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		// Writes the inherited footer flag directly; nothing is redrawn here.
		mFooterEnabled = enable;
	}

	/** result：0成功，其他失败；都收起头部 */
	public void refreshFinish(int result) {
		onHeaderRefreshComplete();
	}

	public void loadmoreFinish(int result) {
		onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// With no listener set, the event is dropped.
		if (mListener != null)
			mListener.onRefresh(this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (mListener != null)
			mListener.onLoadMore(this);
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}

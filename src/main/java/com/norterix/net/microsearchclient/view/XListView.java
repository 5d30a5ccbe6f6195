/*
 * Adds a header wrapper as the first list row and a footer wrapper after the items, each a
 * FrameLayout around the refresh_header or refresh_footer layout. The header wrapper's height is
 * the pulled distance: touch moves grow it while the list sits at its top, and on release it is
 * either held at full height with onRefresh called, or collapsed. The footer calls onLoadMore on
 * click or when scrolling stops at the last row, one load at a time. Labels come from
 * PullToRefreshView.showState.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;

/**
 * 带下拉刷新头部和“查看更多”尾部的ListView。头部占第0项，所以列表项的position要减1。
 * 头部拉过自身高度再松手就刷新；尾部在可加载时点击、或滑到底部时加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	private IXListViewListener mListViewListener;

	private FrameLayout mHeaderView;
	/**
	 * Fixed at full header height and bottom-aligned, so a partly open wrapper shows the content's
	 * lower part.
	 */
	private View mHeaderContent;
	private int mHeaderHeight;
	private FrameLayout mFooterView;
	private View mFooterContent;
	private boolean mFooterAdded;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;

	private float mLastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.refresh_header_height);
		mHeaderContent = inflater.inflate(R.layout.refresh_header, null);
		mHeaderView = new FrameLayout(context);
		mHeaderView.addView(mHeaderContent, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.BOTTOM));
		// Height 0 keeps the header closed until a pull.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		// 尾部内容隐藏时外层高度为0，不占位置
		mFooterContent = inflater.inflate(R.layout.refresh_footer, null);
		mFooterView = new FrameLayout(context);
		mFooterView.addView(mFooterContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.refresh_footer_height)));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Load-more starts disabled, so the footer content is GONE and the footer cannot be
		// clicked.
		setPullLoadEnable(false);
		// Registered on itself through super; a later setOnScrollListener call replaces it and
		// ends load-more on scroll.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，并且在设置adapter之前加
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also clears any load in progress, so a pending load is treated as finished.
		mPullLoading = false;
		PullToRefreshView.showState(mFooterContent, false, PullToRefreshView.STATE_IDLE);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(enable);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// mPullRefreshing is cleared first, so the collapsed header shows the pull state
			// rather than refreshing.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			PullToRefreshView.showState(mFooterContent, false, PullToRefreshView.STATE_IDLE);
		}
	}

	public void setRefreshTime(String time) {
		((TextView) mHeaderContent.findViewById(R.id.refresh_time)).setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0; the label is refreshing while a refresh runs, release at
		// full height or more, otherwise pull.
		mHeaderView.getLayoutParams().height = Math.max(height, 0);
		mHeaderView.requestLayout();
		PullToRefreshView.showState(mHeaderContent, true, mPullRefreshing ? PullToRefreshView.STATE_REFRESHING
				: height >= mHeaderHeight ? PullToRefreshView.STATE_RELEASE : PullToRefreshView.STATE_PULL);
	}

	private void startLoadMore() {
		// Ignores calls while disabled or already loading, so only one load runs at a time.
		if (!mEnablePullLoad || mPullLoading)
			return;
		mPullLoading = true;
		PullToRefreshView.showState(mFooterContent, false, PullToRefreshView.STATE_REFRESHING);
		if (mListViewListener != null)
			mListViewListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderView.getLayoutParams().height;
			// Grows the header when the first row is showing and the header is already open, or a
			// downward move starts with the list at its top; e.g. 40px open plus a 20px move gives
			// 50.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0 && !canScrollVertically(-1))) {
				// 头部跟着手指露出（阻力减半）
				setHeaderHeight(visible + (int) (deltaY / 2));
				// Keeping position 0 selected pins the list to its top while the header grows.
				setSelection(0);
				// Returning here skips super, so the list does not also scroll on this move.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && getFirstVisiblePosition() == 0 && mHeaderView.getLayoutParams().height > 0) {
				if (mEnablePullRefresh && mHeaderView.getLayoutParams().height >= mHeaderHeight) {
					// Set before setHeaderHeight, so the header shows the refreshing state at full
					// height.
					mPullRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null)
						mListViewListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * getCount includes the header and footer, so this fires when the footer row is visible as
	 * scrolling stops.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部停下时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1)
			startLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}

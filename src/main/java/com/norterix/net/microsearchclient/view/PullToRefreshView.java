/*
 * Wraps one content child with a header laid out just above the view's bounds and a footer just
 * below them. Touch moves are taken over only once the content can no longer scroll in the drag
 * direction; the drag then scrolls this view by half the finger movement to reveal the header or
 * footer. Releasing past the header or footer height enters the refreshing state and calls the
 * matching listener; anything shorter snaps back. Callers end a refresh with
 * onHeaderRefreshComplete or onFooterRefreshComplete, both of which collapse the view.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.view.pulltorefresh.Pullable;

/**
 * 下拉刷新、上拉加载更多的容器。布局里的子View（ListView、GridView、ScrollView…）是内容，
 * 头部放在内容上方、尾部放在内容下方，拖动时整体滚动把它们露出来；拖过头部（尾部）的高度再松手就刷新（加载）。
 */
public class PullToRefreshView extends FrameLayout {

	/** 拖动中、拖过了阈值、刷新中、空闲 */
	protected static final int STATE_PULL = 0;
	protected static final int STATE_RELEASE = 1;
	protected static final int STATE_REFRESHING = 2;
	protected static final int STATE_IDLE = 3;

	/**
	 * Hint texts indexed by row (0 for the header, 1 for the footer), then by state; idle reuses
	 * the first column's text.
	 */
	private static final int[][] LABELS = {
			{ R.string.pull_refresh_normal, R.string.pull_refresh_ready, R.string.pull_refreshing, R.string.pull_refresh_normal },
			{ R.string.pull_load_normal, R.string.pull_load_ready, R.string.pull_loading, R.string.pull_load_normal } };

	protected View mHeaderView;
	protected View mFooterView;
	protected boolean mHeaderEnabled = true;
	protected boolean mFooterEnabled = true;

	/**
	 * Minimum movement before a drag counts, so taps and small jitters still reach the content.
	 */
	private int mTouchSlop;
	private float mLastY;
	/**
	 * Direction of the current drag: true reveals the header, false the footer.
	 */
	private boolean mPullDown;
	private boolean mDragging;
	/**
	 * Set while refreshing; blocks any new drag until reset().
	 */
	private boolean mRefreshing;
	/** 大于0露出头部，小于0露出尾部 */
	private int mOffset;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Header and footer are added after the inflated children, so the content stays the first
		// child.
		initHeaderFooter();
	}

	/** 默认的头部和尾部；子类可以换成布局里已有的 */
	protected void initHeaderFooter() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		addView(mHeaderView);
		addView(mFooterView);
		showState(mHeaderView, true, STATE_IDLE);
		showState(mFooterView, false, STATE_IDLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left, height = bottom - top;
		// Children are laid out normally first; the header is then moved to just above the top
		// edge and the footer to just below the bottom, so only scrolling shows them.
		if (mHeaderView != null)
			mHeaderView.layout(0, -mHeaderView.getMeasuredHeight(), width, 0);
		if (mFooterView != null)
			mFooterView.layout(0, height, width, height + mFooterView.getMeasuredHeight());
	}

	private View getContentView() {
		// Content is the first child that is neither header nor footer; with no such child,
		// pulling is never allowed.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView)
				return child;
		}
		return null;
	}

	private boolean canPull(boolean down) {
		View content = getContentView();
		if (content instanceof Pullable)
			return down ? ((Pullable) content).canPullDown() : ((Pullable) content).canPullUp();
		// Without a Pullable, pulling down needs the content unable to scroll further up
		// (direction -1), and pulling up needs it unable to scroll further down.
		return content != null && !content.canScrollVertically(down ? -1 : 1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// DOWN is never intercepted, so the content always receives the start of the gesture.
			mLastY = ev.getY();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Once a drag begins, the rest of the gesture comes to onTouchEvent instead of the
			// content.
			return startDrag(ev.getY());
		}
		return false;
	}

	/** 内容到顶往下拉，或到底往上拉，就由这里接管 */
	private boolean startDrag(float y) {
		float dy = y - mLastY;
		// For example, with a slop of 8, a 5px move is ignored, while a 20px downward move starts
		// a header drag if the content is at its top.
		if (mRefreshing || Math.abs(dy) < mTouchSlop)
			return false;
		mPullDown = dy > 0;
		mDragging = mPullDown ? mHeaderEnabled && mHeaderView != null && canPull(true)
				: mFooterEnabled && mFooterView != null && canPull(false);
		if (mDragging)
			mLastY = y;
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && !startDrag(event.getY()))
				break;
			// 手指移动距离的一半
			int offset = mOffset + (int) ((event.getY() - mLastY) / 2);
			mLastY = event.getY();
			// E.g. an offset of 40 plus a 30px move gives 55; clamping at 0 stops a header drag
			// from swinging past the start and revealing the footer, and the reverse.
			setOffset(mPullDown ? Math.max(offset, 0) : Math.min(offset, 0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging)
				break;
			mDragging = false;
			// A release with at least the full header (or footer) height showing starts a refresh;
			// anything less snaps back.
			if (mPullDown && mOffset >= mHeaderView.getHeight()) {
				startRefresh(true);
			} else if (!mPullDown && -mOffset >= mFooterView.getHeight()) {
				startRefresh(false);
			} else {
				reset();
			}
			break;
		}
		// Always consumes the event, so the rest of the gesture keeps coming here.
		return true;
	}

	private void setOffset(int offset) {
		mOffset = offset;
		// A positive offset scrolls to a negative y, moving the content down and bringing the
		// header into view.
		scrollTo(0, -offset);
		View view = mPullDown ? mHeaderView : mFooterView;
		// At least 1, so there is no division by zero before the view has a height.
		int height = Math.max(view.getHeight(), 1);
		// With a 100px header, an offset of 150 gives STATE_RELEASE and a fraction of 1.5.
		onStateChanged(view, mPullDown, Math.abs(offset) >= height ? STATE_RELEASE : STATE_PULL,
				Math.abs(offset) / (float) height);
	}

	/** 停在头部（尾部）露出的位置 */
	protected void showRefreshing(boolean header) {
		mPullDown = header;
		mRefreshing = true;
		View view = header ? mHeaderView : mFooterView;
		// Exactly one header or footer height, with the sign choosing which one shows.
		mOffset = header ? view.getHeight() : -view.getHeight();
		scrollTo(0, -mOffset);
		onStateChanged(view, header, STATE_REFRESHING, 1);
	}

	private void startRefresh(boolean header) {
		// The refreshing state is shown before the listener runs, so a listener that completes at
		// once still ends collapsed.
		showRefreshing(header);
		if (header && mOnHeaderRefreshListener != null)
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		else if (!header && mOnFooterRefreshListener != null)
			mOnFooterRefreshListener.onFooterRefresh(this);
	}

	/** 收起头部和尾部 */
	protected void reset() {
		mRefreshing = false;
		mOffset = 0;
		scrollTo(0, 0);
		if (mHeaderView != null)
			onStateChanged(mHeaderView, true, STATE_IDLE, 0);
		if (mFooterView != null)
			onStateChanged(mFooterView, false, STATE_IDLE, 0);
	}

	/** 头部（尾部）状态变化时更新它的显示；fraction是拉出的比例 */
	protected void onStateChanged(View view, boolean header, int state, float fraction) {
		// Subclasses can override this to use the fraction as well; the default ignores it.
		showState(view, header, state);
	}

	/** 头部和尾部布局（refresh_header、refresh_footer）按状态显示箭头、进度和文字 */
	static void showState(View view, boolean header, int state) {
		boolean refreshing = state == STATE_REFRESHING;
		View arrow = view.findViewById(R.id.refresh_arrow);
		// The arrow is optional; it hides while refreshing and flips 180 degrees once a release
		// would trigger.
		if (arrow != null) {
			arrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
			arrow.setRotation(state == STATE_RELEASE ? 180 : 0);
		}
		// Progress and hint views are used without checks, so every layout passed here must
		// contain them.
		view.findViewById(R.id.refresh_progress).setVisibility(refreshing ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.refresh_hint)).setText(LABELS[header ? 0 : 1][state]);
	}

	public void onHeaderRefreshComplete() {
		reset();
	}

	public void onFooterRefreshComplete() {
		reset();
	}

	public void setRefreshTime(String time) {
		((TextView) mHeaderView.findViewById(R.id.refresh_time)).setText(time);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}

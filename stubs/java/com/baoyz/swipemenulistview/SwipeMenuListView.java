// Replacement for swipemenulistview's SwipeMenuListView, written from this app's calls: a ListView whose rows
// slide left under a horizontal swipe to show the menu the SwipeMenuCreator built; a tap on a menu item calls
// the OnMenuItemClickListener with (position, menu, index). Item clicks on the rows still work.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private int startOffset;
	private int touchPosition;
	private Row touchRow;
	private Row openRow;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.onSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean wasSwiping = swiping;
		if (swipe(ev)) {
			if (!wasSwiping) {
				// the list stops treating this gesture as a press or a scroll
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows a horizontal drag on a row; true while this gesture is a swipe. */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			touchPosition = pointToPosition((int) downX, (int) downY);
			View child = getChildAt(touchPosition - getFirstVisiblePosition());
			touchRow = child instanceof Row && ((Row) child).menuWidth() > 0 ? (Row) child : null;
			if (openRow != null && openRow != touchRow) {
				openRow.setOffset(0);
				openRow = null;
			}
			startOffset = touchRow == null ? 0 : touchRow.offset;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (touchRow == null) {
				return false;
			}
			float dx = ev.getX() - downX;
			if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeStart(touchPosition);
				}
			}
			if (swiping) {
				touchRow.setOffset(startOffset - (int) dx);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			boolean open = touchRow.offset > touchRow.menuWidth() / 2;
			// The row jumps straight to fully open or closed, and a tapped menu item also closes
			// it at once; the swipemenulistview library instead scrolls rows open and shut with an
			// animation.
			touchRow.setOffset(open ? touchRow.menuWidth() : 0);
			openRow = open ? touchRow : null;
			if (onSwipeListener != null) {
				onSwipeListener.onSwipeEnd(touchPosition);
			}
			return true;
		default:
			return swiping;
		}
	}

	/** One row: the app's view, and its menu laid out to its right; offset slides both left. */
	private class Row extends FrameLayout {
		final SwipeMenu menu;
		final LinearLayout menuView;
		View content;
		int position;
		int offset;

		Row(View content) {
			super(SwipeMenuListView.this.getContext());
			menu = new SwipeMenu(getContext());
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(getContext());
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				ImageView button = new ImageView(getContext());
				button.setBackgroundDrawable(item.background);
				button.setImageDrawable(item.icon);
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
						setOffset(0);
						if (openRow == Row.this) {
							openRow = null;
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
			}
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			setContent(content);
		}

		void setContent(View view) {
			if (content != null) {
				removeView(content);
			}
			content = view;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
		}

		int menuWidth() {
			return menuView.getMeasuredWidth();
		}

		void setOffset(int offset) {
			this.offset = Math.max(0, Math.min(offset, menuWidth()));
			place();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			place();
		}

		private void place() {
			int w = getWidth();
			int h = getHeight();
			content.layout(-offset, 0, w - offset, content.getMeasuredHeight());
			menuView.layout(w - offset, 0, w - offset + menuView.getMeasuredWidth(), h);
		}
	}

	/** Wraps the app's adapter: each row view comes back inside a Row. */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = (Row) convertView;
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null) {
				row = new Row(content);
			} else if (row.content != content) {
				row.setContent(content);
			}
			if (row == openRow) {
				openRow = null;
			}
			row.position = position;
			row.offset = 0;
			return row;
		}

		public int getCount() {
			return adapter.getCount();
		}

		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}

/*
 * A vertical layout with a hidden item column on top and the start button below it, both aligned
 * right and bottom. The start button toggles the column; an item click hides the column and
 * reports the item's index.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 展开式菜单：点开始按钮展开/收起菜单项（在按钮上方竖排），点菜单项通知OnItemClickListener并收起
 */
public class PathView extends LinearLayout {

	private LinearLayout mItemLayout;
	private View mStartMenu;
	private OnItemClickListener mOnItemClickListener;

	public PathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		mItemLayout = new LinearLayout(context);
		mItemLayout.setOrientation(VERTICAL);
		mItemLayout.setGravity(Gravity.RIGHT);
		mItemLayout.setVisibility(GONE);
		// Added first, so the item column sits above any start menu added later.
		addView(mItemLayout);
	}

	public void setStartMenu(View startMenu) {
		// A replaced start menu is removed first, so only one is shown.
		if (mStartMenu != null)
			removeView(mStartMenu);
		mStartMenu = startMenu;
		addView(startMenu);
		startMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemLayout.setVisibility(mItemLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
	}

	public void setItems(View[] items) {
		// Old items are dropped, so each call replaces the whole set.
		mItemLayout.removeAllViews();
		for (int i = 0; i < items.length; i++) {
			final int position = i;
			mItemLayout.addView(items[i]);
			items[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collapses before notifying, so the listener sees the menu already closed.
					mItemLayout.setVisibility(GONE);
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(v, position);
				}
			});
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View item, int position);
	}
}

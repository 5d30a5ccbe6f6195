/*
 * Lays every adapter item side by side in one horizontal LinearLayout inside the scroll view. The
 * data-set observer rebuilds the whole row on each change, and each item gets a click listener
 * that reports its position.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表：adapter的每一项横排，点某项通知OnItemClickListener（parent为null）
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout mContainer;
	private ListAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		addView(mContainer);
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter must stop notifying this view before a new one is attached.
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(mObserver);
		// Runs even for a null adapter, so the row is emptied.
		fill();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	private void fill() {
		// Rebuilds every item from scratch; getView never receives a recycled view.
		mContainer.removeAllViews();
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			final int position = i;
			View item = mAdapter.getView(i, null, mContainer);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item id is read from the adapter at click time, and parent is null
					// because this is not an AdapterView.
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
				}
			});
			mContainer.addView(item);
		}
	}
}

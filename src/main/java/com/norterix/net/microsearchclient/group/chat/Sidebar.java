/*
 * Index strip of 27 labels, # then A to Z, drawn evenly down the view. Touching or dragging maps
 * the finger's y position to a label and scrolls the attached ListView to that letter's section.
 * The adapter, unwrapped from any header wrapper, must implement SectionIndexer. Letters with no
 * section are ignored.
 */
package com.norterix.net.microsearchclient.group.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 通讯录右侧的字母索引：按住某个字母，列表跳到adapter（SectionIndexer）中该字母的分组
 */
public class Sidebar extends View {

	private static final String[] SECTIONS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private ListView mListView;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each label gets an equal slice, with its baseline a quarter slice above the slice
		// bottom; for example, a height of 540 gives 20 per label and the first baseline at 15.
		float height = getHeight() / (float) SECTIONS.length;
		for (int i = 0; i < SECTIONS.length; i++)
			canvas.drawText(SECTIONS[i], getWidth() / 2f, height * (i + 1) - height / 4, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			// For example, y 250 of 540 gives 250/540*27 = 12.5, which truncates to 12, the label
			// L; the clamp covers drags above or below the view.
			int index = (int) (event.getY() / getHeight() * SECTIONS.length);
			selectSection(SECTIONS[Math.max(0, Math.min(index, SECTIONS.length - 1))]);
		}
		// Consumes every event so that MOVE events keep arriving after DOWN.
		return true;
	}

	private void selectSection(String letter) {
		if (mListView == null)
			return;
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		if (!(adapter instanceof SectionIndexer))
			return;
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		for (int i = 0; sections != null && i < sections.length; i++) {
			if (letter.equals(String.valueOf(sections[i]))) {
				// Adds the header count because section positions count adapter rows only, not
				// ListView headers.
				mListView.setSelection(indexer.getPositionForSection(i) + mListView.getHeaderViewsCount());
				return;
			}
		}
	}
}

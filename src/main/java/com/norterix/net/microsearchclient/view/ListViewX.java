/*
 * Measures as tall as all of its rows, so an outer scroll view does the scrolling.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView里的ListView：按全部内容的高度展开，自己不滚动
 */
public class ListViewX extends ListView {

	public ListViewX(Context context) {
		super(context);
	}

	public ListViewX(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge limit lets the list measure every row; shifting by 2 keeps the size
		// inside a MeasureSpec's 30-bit size field.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

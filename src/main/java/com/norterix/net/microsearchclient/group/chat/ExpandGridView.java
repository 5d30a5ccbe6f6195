/*
 * Adds no behaviour: another name for XGridView, with the code constructor and the XML-inflation
 * constructor passed straight through.
 */
package com.norterix.net.microsearchclient.group.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.norterix.net.microsearchclient.view.XGridView;

/**
 * 展开全部内容、自己不滚动的GridView（即XGridView）
 */
public class ExpandGridView extends XGridView {

	public ExpandGridView(Context context) {
		super(context);
	}

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

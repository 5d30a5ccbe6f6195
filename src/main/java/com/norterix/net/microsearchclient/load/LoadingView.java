/*
 * Vertical, centred layout built entirely in code: a spinner on top and a line of text below it
 * that shows pull_loading until setLoadingText replaces it.
 */
package com.norterix.net.microsearchclient.load;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;

/**
 * 加载中的提示：转圈加一行文字
 */
public class LoadingView extends LinearLayout {

	private TextView mLoadingText;

	public LoadingView(Context context) {
		// Delegates so that both constructors build the same two children.
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		mLoadingText = new TextView(context);
		mLoadingText.setText(R.string.pull_loading);
		addView(mLoadingText);
	}

	public void setLoadingText(CharSequence loadingText) {
		mLoadingText.setText(loadingText);
	}
}

/*
 * Adds no behaviour of its own: both constructors pass straight to MyCircleImageView, which does
 * the circular clip and the optional border.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片（即MyCircleImageView）
 */
public class CircleImageView extends MyCircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

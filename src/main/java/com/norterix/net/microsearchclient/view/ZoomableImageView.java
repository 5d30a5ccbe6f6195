/*
 * Behaves exactly as MatrixImageView; both constructors pass straight through and nothing is
 * overridden.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的图片（即MatrixImageView）
 */
public class ZoomableImageView extends MatrixImageView {

	public ZoomableImageView(Context context) {
		super(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

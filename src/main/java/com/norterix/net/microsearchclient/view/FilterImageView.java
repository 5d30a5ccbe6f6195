/*
 * Lays a translucent black color filter over the image while it is pressed and clears it on
 * release.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按下时变暗的图片
 */
public class FilterImageView extends ImageView {

	public FilterImageView(Context context) {
		super(context);
	}

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Alpha 80 of 255 darkens the image by roughly a third.
		if (pressed)
			setColorFilter(Color.argb(80, 0, 0, 0));
		else
			clearColorFilter();
	}
}

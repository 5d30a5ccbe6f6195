/*
 * Builds a pressed-state selector from a single background by darkening a copy of it.
 */
package com.calreto.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 图片工具
 */
public final class BitmapUtil {

	/**
	 * 由背景生成按下时变暗的 selector；没有背景时原样返回
	 */
	public static Drawable newSelector(Context context, Drawable background) {
		if (background == null || background.getConstantState() == null) {
			return background;
		}
		// mutate keeps the color filter on the copy and off the state shared with the original
		// background.
		Drawable pressed = background.getConstantState().newDrawable(context.getResources()).mutate();
		pressed.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches any state, so it must be added after the pressed state to
		// act as the fallback.
		selector.addState(new int[] {}, background);
		return selector;
	}
}

/*
 * Rotates each page about its bottom-center point by an angle proportional to its offset from the
 * centered page.
 */
package com.norterix.net.microsearchclient.banner.viewpage_anime;

import android.view.View;

/**
 * 翻页时页面绕底边中点转动，离开中间越远转得越多（最多20度）
 */
public class RotateDownPageTransformer extends BasePageTransformer {

	private static final float MAX_ROTATE = 20f;

	@Override
	public void pageTransform(View view, float position) {
		// Position is clamped to [-1, 1], so 0.5 gives 10 degrees and any page more than one width
		// away gets ±20.
		float rotate = MAX_ROTATE * Math.max(-1, Math.min(1, position));
		view.setPivotX(view.getWidth() / 2f);
		view.setPivotY(view.getHeight());
		view.setRotation(rotate);
	}
}

/*
 * Maps a gravity and a show-or-hide flag to an animation resource: fade for centre, slide for top
 * and bottom.
 */
package com.norterix.net.microsearchclient.view.loadwait;

import android.view.Gravity;

import com.norterix.net.microsearchclient.R;

public class SVProgressHUDAnimateUtil {
	private static final int INVALID = -1;

	/**
	 * Returns -1 for any gravity other than exactly CENTER, TOP or BOTTOM, so combined values such
	 * as TOP|LEFT get no animation id.
	 */
	static int getAnimationResource(int gravity, boolean isInAnimation) {
		int animid = INVALID;
		switch (gravity) {
			case Gravity.CENTER:
				animid = isInAnimation ? R.anim.svfade_in_center : R.anim.svfade_out_center;
				break;

			case Gravity.TOP:
				animid = isInAnimation ? R.anim.svslide_in_top : R.anim.svslide_out_top;
				break;

			case Gravity.BOTTOM:
				animid = isInAnimation ? R.anim.svslide_in_bottom : R.anim.svslide_out_bottom;
				break;
		}
		return animid;
	}
}

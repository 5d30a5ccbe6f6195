/*
 * Adds nothing to RelativeLayout; only the XML-inflation constructor exists, so it is built from
 * layouts.
 */
package com.norterix.net.microsearchclient.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 商城首页广告区的RelativeLayout
 */
public class PercentRelativeLayout extends RelativeLayout {

	public PercentRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

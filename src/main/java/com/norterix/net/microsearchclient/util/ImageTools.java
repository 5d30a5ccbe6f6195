/*
 * ImageUtils with a placeholder image chosen by the caller.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;

/**
 * 带默认图的 ImageUtils
 */
public class ImageTools extends ImageUtils {

	public ImageTools(Context context, int defaultResId) {
		super(context, defaultResId);
	}
}

/*
 * Wraps a Bitmap in a BitmapDrawable so it can be used wherever a Drawable is expected.
 */
package com.briveto.net.fastdevelop.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具
 */
public class FDBitmapUtil {

	public static Drawable bitmap2drawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
}

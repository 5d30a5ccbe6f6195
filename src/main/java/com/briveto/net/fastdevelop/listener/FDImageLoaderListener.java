package com.briveto.net.fastdevelop.listener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片加载完成监听（FDImageLoader）
 */
public interface FDImageLoaderListener {

	/**
	 * 图片已加载，target 为 displayImage 传入的控件
	 */
	void bitmap(Bitmap image, View target);

	/**
	 * 图片已加载，path 为图片地址
	 */
	void bitmap(Bitmap image, String path);
}

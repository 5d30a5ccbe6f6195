/*
 * Wraps the shared image loader with one set of display options fixed at construction. Memory and
 * disk caching are always on, and a placeholder for loading, an empty address and failure is
 * optional.
 */
package com.norterix.net.microsearchclient.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片显示，交给 universal-image-loader（BaseApplication 中初始化）
 */
public class ImageUtils {

	private final DisplayImageOptions options;

	public ImageUtils(Context context) {
		// Passing 0 builds options with caching but no placeholder images.
		this(context, 0);
	}

	/**
	 * @param defaultResId 加载中、地址为空或失败时显示的图片，0 表示不显示
	 */
	protected ImageUtils(Context context, int defaultResId) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true);
		if (defaultResId != 0) {
			builder.showImageOnLoading(defaultResId)
					.showImageForEmptyUri(defaultResId)
					.showImageOnFail(defaultResId);
		}
		options = builder.build();
	}

	public void displayImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}

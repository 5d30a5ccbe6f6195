/*
 * Wraps the shared universal-image-loader instance for one caller. The setters fill settings that
 * belong to this object. displayImage reads those settings at call time and turns them into
 * display options, an optional decode size and a completion listener. Settings must therefore be
 * set before displayImage, and later changes affect only later calls. When showing is on and the
 * target is an ImageView, the library draws into it; otherwise the bitmap is only loaded and
 * handed to the FDImageLoaderListener.
 */
package com.briveto.net.fastdevelop.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.briveto.net.fastdevelop.listener.FDImageLoaderListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/***********************************************************
 * Class_Name    : FDImageLoader
 * @Description  : 网络图片加载，交给 universal-image-loader（由 BaseApplication 初始化）完成下载、
 *                 内存和磁盘缓存；每次 getInstance 得到一份独立的设置
 **********************************************************/
public class FDImageLoader {

	/**
	 * 是否把图片显示到 ImageView 上（否则只回调监听器）
	 */
	private boolean bitmapShow = true;
	/**
	 * 图片解码的最大边长（像素），0 为按控件大小
	 */
	private int upperLimitPix;
	/**
	 * 加载中、地址为空和失败时显示的图片，0 为不显示
	 */
	private int defaultImage;
	private FDImageLoaderListener listener;

	private FDImageLoader() {
	}

	/**
	 * Each call returns a new object with its own default settings; the context argument is not
	 * read.
	 */
	public static FDImageLoader getInstance(Context context) {
		return new FDImageLoader();
	}

	public void setBitmapShow(boolean bitmapShow) {
		this.bitmapShow = bitmapShow;
	}

	/**
	 * 缓存子目录：所有图片都在 universal-image-loader 的同一个磁盘缓存中，这里不再分目录
	 */
	public void setImageSubDirInSDCard(String subDir) {
	}

	public void setImageUpperLimitPix(int upperLimitPix) {
		this.upperLimitPix = upperLimitPix;
	}

	public void setDefaultImage(int defaultImage) {
		this.defaultImage = defaultImage;
	}

	public void setFDImageLoaderListener(FDImageLoaderListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the defaultImage resource on the view directly, without going through the loader.
	 */
	public void displayDefaultImage(ImageView imageView) {
		imageView.setImageResource(defaultImage);
	}

	/**
	 * 加载 url 的图片：target 是 ImageView 且 bitmapShow 时显示在其上；加载完成后回调监听器
	 */
	public void displayImage(String url, final View target) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true);
		// A defaultImage of 0 means no placeholder, so the loading, empty-url and failure states
		// keep the library's own behaviour.
		if (defaultImage != 0) {
			builder.showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage)
					.showImageOnFail(defaultImage);
		}
		// With upperLimitPix 300 the bitmap is decoded for a 300x300 target; 0 or a negative value
		// passes null and leaves sizing to the library.
		ImageSize size = upperLimitPix > 0 ? new ImageSize(upperLimitPix, upperLimitPix) : null;
		// The listener is captured here, so replacing it after this call does not change a load
		// already in progress.
		final FDImageLoaderListener l = listener;
		SimpleImageLoadingListener loadingListener = new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (l != null) {
					// Both overloads are called on every completion: first with the target view,
					// then with the loaded uri.
					l.bitmap(loadedImage, target);
					l.bitmap(loadedImage, imageUri);
				}
			}
		};
		// A target that is not an ImageView, or bitmapShow set to false, only loads the bitmap;
		// the target still reaches the listener.
		if (bitmapShow && target instanceof ImageView) {
			ImageLoader.getInstance().displayImage(url, new ImageViewAware((ImageView) target),
					builder.build(), size, loadingListener, null);
		} else {
			ImageLoader.getInstance().loadImage(url, size, builder.build(), loadingListener);
		}
	}

	/**
	 * 清除磁盘缓存的图片
	 */
	public void clearFileCache() {
		ImageLoader.getInstance().clearDiskCache();
	}
}

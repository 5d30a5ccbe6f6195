// Replacement for xUtils 2's BitmapUtils, written from this app's calls; hands on to universal-image-loader 1.9.5,
// initialising it (disk cache in the given folder) when nothing has yet. Local file paths are shown too.
// The memory cache size argument is not used: UIL sizes its own memory cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

public class BitmapUtils {

	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (loader) {
			if (!loader.isInited()) {
				loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
						.diskCache(new UnlimitedDiskCache(new File(diskCachePath))).build());
			}
		}
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		memoryCacheEnabled = enabled;
		return this;
	}

	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
		return this;
	}

	/** As xUtils declares it, for any view; this app passes ImageViews only. */
	public <T extends View> void display(T container, String uri) {
		display((ImageView) container, uri, null, null);
	}

	public void display(ImageView container, String uri, BitmapDisplayConfig config) {
		display(container, uri, config, null);
	}

	public void display(ImageView container, String uri, final BitmapDisplayConfig config,
			final DefaultBitmapLoadCallBack<ImageView> callBack) {
		final String source = uri != null && uri.startsWith("/") ? "file://" + uri : uri;
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(memoryCacheEnabled)
				.cacheOnDisk(diskCacheEnabled);
		if (config != null) {
			options.bitmapConfig(config.getBitmapConfig());
		}
		ImageLoadingProgressListener progress = null;
		if (callBack != null) {
			options.displayer(new BitmapDisplayer() {
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
					BitmapLoadFrom from = loadedFrom == LoadedFrom.MEMORY_CACHE ? BitmapLoadFrom.MEMORY_CACHE
							: loadedFrom == LoadedFrom.DISC_CACHE ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI;
					callBack.onLoadCompleted((ImageView) imageAware.getWrappedView(), source, bitmap, config, from);
				}
			});
			progress = new ImageLoadingProgressListener() {
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					callBack.onLoading((ImageView) view, imageUri, config, total, current);
				}
			};
		}
		ImageLoader.getInstance().displayImage(source, new ImageViewAware(container), options.build(), null, progress);
	}
}

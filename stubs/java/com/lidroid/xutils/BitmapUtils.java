// Replacement for xUtils 2's BitmapUtils, written from this app's calls; hands on to universal-image-loader 1.9.5,
// initialising it (disk cache in the given folder) when nothing has yet. Local file paths are shown too.
// The memory cache size argument is not used: UIL sizes its own memory cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

public class BitmapUtils {

	private boolean memoryCacheEnabled = true;
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (loader) {
			// Only the first BitmapUtils to be built sets up the shared image loader, so any later
			// diskCachePath is not used; xUtils 2 keeps a separate disk cache for each cache path
			// it is given.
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

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
		display(container, uri, config, null);
	}

	/** An ImageView gets the image as its content, another view as its background. */
	public <T extends View> void display(T container, String uri, final BitmapDisplayConfig config,
			final DefaultBitmapLoadCallBack<T> callBack) {
		final String source = uri != null && uri.startsWith("/") ? "file://" + uri : uri;
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(memoryCacheEnabled)
				.cacheOnDisk(diskCacheEnabled);
		if (config != null) {
			options.bitmapConfig(config.getBitmapConfig());
		}
		ImageLoadingProgressListener progress = null;
		if (callBack != null) {
			options.displayer(new BitmapDisplayer() {
				@SuppressWarnings("unchecked")
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
					BitmapLoadFrom from = loadedFrom == LoadedFrom.MEMORY_CACHE ? BitmapLoadFrom.MEMORY_CACHE
							: loadedFrom == LoadedFrom.DISC_CACHE ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI;
					callBack.onLoadCompleted((T) imageAware.getWrappedView(), source, bitmap, config, from);
				}
			});
			progress = new ImageLoadingProgressListener() {
				@SuppressWarnings("unchecked")
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
					callBack.onLoading((T) view, imageUri, config, total, current);
				}
			};
		}
		ImageAware aware = container instanceof ImageView ? new ImageViewAware((ImageView) container)
				: new ViewAware(container) {
					protected void setImageDrawableInto(Drawable drawable, View view) {
						view.setBackgroundDrawable(drawable);
					}

					protected void setImageBitmapInto(Bitmap bitmap, View view) {
						view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
					}
				};
		ImageLoader.getInstance().displayImage(source, aware, options.build(), null, progress);
	}
}

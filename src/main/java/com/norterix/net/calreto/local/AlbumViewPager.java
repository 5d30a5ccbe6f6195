/*
 * A ViewPager for full-size album images. Its inner adapter builds one MatrixImageView per page
 * and loads the page's original uri through the shared universal-image-loader. It also gives each
 * view the pager's single-tap listener. Because the adapter is an inner class, it is created from
 * a pager instance.
 */
package com.norterix.net.calreto.local;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norterix.net.microsearchclient.view.MatrixImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 看相册大图的ViewPager：每页一张可缩放的图片，单击图片通知OnSingleTapListener
 */
public class AlbumViewPager extends ViewPager {

	private MatrixImageView.OnSingleTapListener mOnSingleTapListener;

	public AlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set this before pages are created; pages that already exist keep the listener they were
	 * given.
	 */
	public void setOnSingleTapListener(MatrixImageView.OnSingleTapListener onSingleTapListener) {
		mOnSingleTapListener = onSingleTapListener;
	}

	public class LocalViewPagerAdapter extends PagerAdapter {
		private List<LocalImageHelper.LocalFile> paths;

		public LocalViewPagerAdapter(List<LocalImageHelper.LocalFile> paths) {
			this.paths = paths;
		}

		@Override
		public int getCount() {
			// Reads the list size on every call, so notifyDataSetChanged is needed after paths
			// changes.
			return paths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MatrixImageView imageView = new MatrixImageView(getContext());
			imageView.setOnSingleTapListener(mOnSingleTapListener);
			ImageLoader.getInstance().displayImage(paths.get(position).getOriginalUri(), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}

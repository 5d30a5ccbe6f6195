/*
 * Supplies one ImageView per page to a ViewPager. In looping mode it reports a huge page count and
 * maps each page onto the list with modulo. setImage is the hook that receives the list index for
 * each newly created page.
 */
package com.norterix.net.microsearchclient.banner.simpleadapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图的adapter：每页一张图片，由setImage填充。circle为true且不止一张时可以一直往后翻，
 * 第position页显示第position % size张。
 */
public class PagerAdapterCircle_Image<T> extends PagerAdapter implements SimpleAdapterSetImage {

	private Context mContext;
	private List<T> mList;
	private boolean mCircle;

	public PagerAdapterCircle_Image(Context context, List<T> list, boolean circle) {
		mContext = context;
		mList = list;
		mCircle = circle;
	}

	@Override
	public int getCount() {
		// With circle on and at least two items, the pager sees Integer.MAX_VALUE pages. Otherwise
		// it sees the real size, so an empty list gives zero pages.
		return mCircle && mList.size() > 1 ? Integer.MAX_VALUE : mList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		// Maps the page to a list index, e.g. page 7 with three items shows index 1.
		setImage(imageView, position % mList.size());
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the view itself as the page
		// key.
		return view == object;
	}

	@Override
	public void setImage(ImageView view, int index) {
	}
}

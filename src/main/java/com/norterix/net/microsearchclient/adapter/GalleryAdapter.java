/*
 * Backs an endlessly scrolling image gallery. It reports a huge count and maps every position back
 * onto the list with a modulo, so the same maps repeat as the user scrolls. Each item is a single
 * image as wide as the given width and one third as high. The image comes from the row's "big_pic"
 * URL and is loaded through the universal image loader. The constructor also sets up an
 * FDImageLoader and xUtils bitmap tools.
 */
package com.norterix.net.microsearchclient.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briveto.net.fastdevelop.imagecache.FDImageLoader;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.calreto.tools.DataUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BitmapHelp;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<HashMap<String, Object>> list;
	int _width;
	int _height;
	ArrayList<String> urls = new ArrayList<String>();
	BitmapUtils bitmapUtils;
	ImageLoaderConfiguration configuration;
	ImageLoader imageLoader;
	private final BitmapDisplayConfig bitmapDisplayConfig;

	public GalleryAdapter(ArrayList<HashMap<String, Object>> c, Context context,
			int width, int height) {
		this.mContext = context;
		this.list = c;
		this._height = height;
		this._width = width;
		configuration = new ImageLoaderConfiguration.Builder(context).build();
		imageLoader = ImageLoader.getInstance();
		// init is called on every construction, with a default configuration built from the given
		// context.
		ImageLoader.getInstance().init(configuration);
		mFdImageLoader = FDImageLoader.getInstance(context);
		mFdImageLoader.setBitmapShow(true);
		mFdImageLoader.setImageSubDirInSDCard("msd");
		bitmapUtils = BitmapHelp.getBitmapUtils(context
				.getApplicationContext());

		bitmapDisplayConfig = new BitmapDisplayConfig();

		bitmapDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
	}

	FDImageLoader mFdImageLoader;

	// endless gallery: positions wrap around the list
	@Override
	public int getCount() {

		// This count makes the gallery look unbounded; real indices always come from position %
		// list.size().
		return Integer.MAX_VALUE;
	}

	@Override
	public HashMap<String, Object> getItem(int position) {

		// With 4 items, position 10 returns item 10 % 4 = 2. An empty list makes the modulo throw
		// ArithmeticException.
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldlerView mHoldlerView;
		if (convertView == null) {
			mHoldlerView = new HoldlerView();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gallery_item, parent, false);
			mHoldlerView.iv = (ImageView) convertView
					.findViewById(R.id.home_img);
			convertView.setTag(mHoldlerView);
		} else {
			mHoldlerView = (HoldlerView) convertView.getTag();
		}

		// The cast requires home_img to sit directly in a RelativeLayout in gallery_item.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mHoldlerView.iv
				.getLayoutParams();
		rl.width = _width;
		// Height is a third of the width, so a width of 900 gives 300; FIT_XY then stretches the
		// image to that box.
		rl.height = _width * 1 / 3;
		mHoldlerView.iv.setLayoutParams(rl);
		mHoldlerView.iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// Any failure reading the URL or starting the load is caught and printed, including the
		// modulo on an empty list. The row is still returned, with no new image requested.
		try {
			String url = DataUtils.getString(list.get(position % list.size()),
					"big_pic");

			imageLoader.displayImage(url, mHoldlerView.iv);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

	/**
	 * Stored in each item's tag so a recycled view reuses its looked-up ImageView.
	 */
	public class HoldlerView {
		ImageView iv;
		Button btn1;
		Button btn2;
		Button btn3;
	}

}

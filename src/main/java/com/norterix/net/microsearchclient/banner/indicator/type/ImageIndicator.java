/*
 * Draws one bitmap per page in a centred row. The dot at the selected index takes its image from
 * the selected list, and every other dot takes its image from the default list.
 */
package com.norterix.net.microsearchclient.banner.indicator.type;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.List;

/**
 * 用图片画的圆点指示器：每页一个点，当前页用选中的图片，点的大小为构造时给的宽高
 */
public class ImageIndicator {

	private int mWidth;
	private int mHeight;
	private int mBetweenMargin;
	private List<Bitmap> mDefaultBitmaps;
	private List<Bitmap> mSelectBitmaps;

	public ImageIndicator(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void setDefaultBitmaps(List<Bitmap> defaultBitmaps) {
		mDefaultBitmaps = defaultBitmaps;
	}

	public void setSelectBitmaps(List<Bitmap> selectBitmaps) {
		mSelectBitmaps = selectBitmaps;
	}

	public void setBetweenMargin(int betweenMargin) {
		mBetweenMargin = betweenMargin;
	}

	public int getCount() {
		// The count comes only from the default list, so the selected list must have an entry at
		// every index that can be selected.
		return mDefaultBitmaps == null ? 0 : mDefaultBitmaps.size();
	}

	/** 在宽width、高height的区域中间画一排点，第selected个为选中 */
	public void draw(Canvas canvas, int selected, int width, int height) {
		int count = getCount();
		// Centres the row, e.g. width 200 with 3 dots of 10 and a margin of 5 gives (200 - 30 -
		// 10) / 2 = 80, so the dots start at 80, 95 and 110.
		int left = (width - count * mWidth - (count - 1) * mBetweenMargin) / 2;
		int top = (height - mHeight) / 2;
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = (i == selected ? mSelectBitmaps : mDefaultBitmaps).get(i);
			int x = left + i * (mWidth + mBetweenMargin);
			// Each bitmap is scaled into the mWidth by mHeight box, whatever its own size.
			canvas.drawBitmap(bitmap, null, new Rect(x, top, x + mWidth, top + mHeight), null);
		}
	}
}

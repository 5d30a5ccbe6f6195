/*
 * A frame layout that inflates a circle image layout and loads a URL into its MyCircleImageView
 * through the shared Universal Image Loader instance, ignoring null or empty URLs.
 */
package com.norterix.net.microsearchclient.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norterix.net.microsearchclient.R;

public class CircleImageViewBound extends FrameLayout {

	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	private View view;
	private MyCircleImageView mCircleImageView;

	public CircleImageViewBound(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageViewBound(Context context) {
		this(context, null);
	}

	public CircleImageViewBound(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance();
		// Inflated with no parent, so the XML root's layout parameters are not applied, then added
		// as this frame's child.
		view = mInflater.inflate(R.layout.circle_imageview_bound, null);
		mCircleImageView = (MyCircleImageView) view.findViewById(R.id.civ_content);
		addView(view);
	}

	public void displayImage(String url) {
		// TextUtils.isEmpty covers both null and empty strings; in those cases the view keeps
		// whatever image it already shows.
		if (!TextUtils.isEmpty(url))
			mImageLoader.displayImage(url, mCircleImageView);
	}
}

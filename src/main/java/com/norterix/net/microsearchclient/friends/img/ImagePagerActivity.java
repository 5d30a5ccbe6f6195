/*
 * Adapts the image_urls array extra to the list extra that the parent viewer reads, then opens the
 * pager on the page given by image_index.
 */
package com.norterix.net.microsearchclient.friends.img;

import android.os.Bundle;

import com.norterix.net.microsearchclient.view.ShowWebImageActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 图片浏览：extra image_urls（String[]）为各图地址，image_index 为先显示的一张；
 * 翻页显示由 ShowWebImageActivity 完成（它读 extra image）
 */
public class ImagePagerActivity extends ShowWebImageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String[] urls = getIntent().getStringArrayExtra("image_urls");
		// This has to happen before super.onCreate, because the parent reads the image extra while
		// it builds its pages.
		getIntent().putExtra("image", new ArrayList<String>(Arrays.asList(urls)));
		super.onCreate(savedInstanceState);
		// viewPager exists only after super.onCreate; a missing image_index falls back to 0, the
		// first image.
		viewPager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}

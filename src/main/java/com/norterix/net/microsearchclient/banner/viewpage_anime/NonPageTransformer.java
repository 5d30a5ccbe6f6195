/*
 * A page transformer that changes nothing; being stateless, one shared INSTANCE serves as the
 * default first step of BasePageTransformer.
 */
package com.norterix.net.microsearchclient.banner.viewpage_anime;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 不改变页面的翻页动画
 */
public class NonPageTransformer implements ViewPager.PageTransformer {

	public static final ViewPager.PageTransformer INSTANCE = new NonPageTransformer();

	@Override
	public void transformPage(View page, float position) {
	}
}

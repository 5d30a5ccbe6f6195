/*
 * Template for page animations: transformPage first runs the replaceable mPageTransformer, then
 * the subclass's pageTransform, so properties the subclass sets override those set by the first
 * step.
 */
package com.norterix.net.microsearchclient.banner.viewpage_anime;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页动画的基类：先执行mPageTransformer（默认什么也不做），再执行子类的pageTransform
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {

	protected ViewPager.PageTransformer mPageTransformer = NonPageTransformer.INSTANCE;

	@Override
	public void transformPage(View view, float position) {
		// Subclasses may set mPageTransformer to null to skip this step.
		if (mPageTransformer != null)
			mPageTransformer.transformPage(view, position);
		pageTransform(view, position);
	}

	protected abstract void pageTransform(View view, float position);
}

/*
 * Rotates ViewPager pages about their Y axis by an angle proportional to their offset from center,
 * up to mMaxRotate degrees (35 by default). Each page turns about the edge nearest the center
 * page.
 */
package com.norterix.net.microsearchclient.banner.viewpage_anime;

import android.annotation.TargetApi;
import android.support.v4.view.ViewPager;
import android.view.View;

public class RotateYTransformer extends BasePageTransformer {
    private static final float DEFAULT_MAX_ROTATE  = 35f;
    private              float mMaxRotate          = DEFAULT_MAX_ROTATE;

    public RotateYTransformer() {
    }

    /**
     * The transformer is stored in the inherited mPageTransformer; the shorter constructors fill
     * in NonPageTransformer.INSTANCE or the 35-degree default.
     */
    public RotateYTransformer(float maxRotate, ViewPager.PageTransformer pageTransformer) {
        mMaxRotate = maxRotate;
        this.mPageTransformer = pageTransformer;
    }

    public RotateYTransformer(float maxRotate) {
        this(maxRotate, NonPageTransformer.INSTANCE);
    }

    public RotateYTransformer(ViewPager.PageTransformer pageTransformer) {
        this(DEFAULT_MAX_ROTATE, pageTransformer);
    }

    @TargetApi(11)
    @Override
    public void pageTransform(View view, float position) {

        // Every branch keeps the pivot at the vertical middle of the page.
        view.setPivotY(view.getHeight() / 2);
        // Pages beyond -1 hold at -mMaxRotate, and pages beyond 1 hold at +mMaxRotate.
        if (position < -1) {
            view.setRotationY(-1 * mMaxRotate);
            view.setPivotX(view.getWidth());
        } else if (position <= 1) {
            // With 35 degrees, position -0.5 gives -17.5, position 0 gives 0, and position 1 gives
            // 35.
            view.setRotationY(mMaxRotate * position);
            if (position < 0) {
                view.setPivotX(view.getWidth() * (0.5f * -position + 0.5f));

                // Pages left of center end up turning about their right edge.
                view.setPivotX(view.getWidth());
            } else {
                view.setPivotX(view.getWidth() * (0.5f * (1 - position)));
                // Pages right of center end up turning about their left edge.
                view.setPivotX(0);
            }
        } else {
            view.setRotationY(mMaxRotate * 1);
            view.setPivotX(0);
        }
    }
}

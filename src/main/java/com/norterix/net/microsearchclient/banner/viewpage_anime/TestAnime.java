/*
 * Fades pages linearly with their distance from center, and cancels the horizontal slide of the
 * right-hand page so it fades in place.
 */
package com.norterix.net.microsearchclient.banner.viewpage_anime;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

  public class TestAnime implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
      if (position <= 0 && position >= -1) {
        ViewHelper.setAlpha(page, (1f + position));
        ViewHelper.setTranslationX(page, 0);
      }
      // For example, position 0.25 gives alpha 0.75 and a shift of a quarter width to the left;
      // positions outside [-1, 1] are left untouched.
      if (position > 0 && position <= 1) {
        ViewHelper.setAlpha(page, 1f - position);
        ViewHelper.setTranslationX(page, page.getWidth() * -position);
      }
    }
  }

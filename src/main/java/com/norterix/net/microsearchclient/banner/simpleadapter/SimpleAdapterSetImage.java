/*
 * Callback interface that puts the image for a given index into the supplied ImageView.
 */
package com.norterix.net.microsearchclient.banner.simpleadapter;

import android.widget.ImageView;

/**
 *在设置SimpleBanner的适配器的时候 SimpleBannerAdapter 的设置图片的接口，在简单的使用
 *可以让SimpleBannerAdapter设置这个接口
 */
public interface SimpleAdapterSetImage {
  public void setImage(ImageView view,int index);
}

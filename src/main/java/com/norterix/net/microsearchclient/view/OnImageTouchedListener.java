/*
 * Callback with a single no-argument method reporting an image touch.
 */
package com.norterix.net.microsearchclient.view;

public interface OnImageTouchedListener {
    public void onImageTouched();
}

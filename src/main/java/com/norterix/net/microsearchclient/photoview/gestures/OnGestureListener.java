/*
 * Callback for drag offsets, fling start point and velocity, and scale factor around a focal
 * point.
 */
package com.norterix.net.microsearchclient.photoview.gestures;

public interface OnGestureListener {

	void onDrag(float dx, float dy);
	
	void onFling(float startX, float startY, float velocityX,
			float velocityY);

	void onScale(float scaleFactor, float px, float py);
	
}

/*
 * Contract for a touch detector that takes motion events, reports whether scaling is underway and
 * passes gestures to a listener.
 */
package com.norterix.net.microsearchclient.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean onTouchEvent(MotionEvent ev);
	
	boolean isScaling();
	
	void setOnGestureListener(OnGestureListener listener);
	
}

/*
 * Opens the picture viewer with two image URLs in its "image" extra and checks that the pager
 * holds one page per URL. It then waits until the first page's DDScaleView returns a DDObject,
 * sends a short tap and expects the activity to be finishing.
 */
package com.norterix.net.microsearchclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.norterix.net.microsearchclient.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ShowWebImageActivityTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** F15: one page per picture, each loaded from its URL; a tap closes the viewer. */
	@Test
	public void showsPicturesAndClosesOnTap() {
		String base = "http://127.0.0.1:8866/weixun/data/xmpp_chat/";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWebImageActivity.class)
				.putExtra("image", new ArrayList<>(Arrays.asList(base + "sample1.png", base + "sample2.png")));
		ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class, intent).setup().get();
		// viewPager is read through the class, not the built instance, so it is a static field and
		// reflects the viewer built last.
		assertEquals(2, ShowWebImageActivity.viewPager.getAdapter().getCount());
		DDScaleView page = (DDScaleView) viewer.list.get(0).findViewById(R.id.ddsv);
		// The tap is sent only after page 0 reports a non-null DDObject, so it reaches a page
		// whose picture is set.
		StandIn.waitFor(() -> page.getDDObject() != null);

		long t = SystemClock.uptimeMillis();
		// Down and up at the same point, 50 ms apart and sharing downTime t, make a tap rather
		// than a drag.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(viewer.isFinishing());
	}
}

/*
 * Opens the article viewer with a URL, title and content, then checks the title bar, the URL
 * loaded in the inner WebView, and the share guide shown on first open together with its stored
 * isGuide preference. The share button opens a dialog whose grid lists platforms; picking the
 * first closes the dialog and shows a failure toast. A second viewer built from the same intent
 * finds the preference already set and hides the guide.
 */
package com.norterix.net.microsearchclient.x5web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The web page viewer with its share menu (A23), as the home tab opens an article. */
@RunWith(RobolectricTestRunner.class)
public class BannerDetailActivityTest {

	@Test
	public void showsThePageOnceWithTheShareGuideAndSharesThroughUmeng() {
		Intent intent = new Intent(BaseApplication.mInstance, BannerDetailActivity.class).putExtra("url", "http://example.org/a.html")
				.putExtra("title", "夏季防暑小常识").putExtra("imagurl", "").putExtra("content", "多喝水");
		BannerDetailActivity page = Robolectric.buildActivity(BannerDetailActivity.class, intent).setup().get();
		assertEquals("夏季防暑小常识", ((TextView) page.findViewById(R.id.tv_back_public_title)).getText().toString());
		// The webView view holds the actual WebView two levels down: child 0 of child 0.
		ViewGroup x5 = (ViewGroup) ((ViewGroup) page.findViewById(R.id.webView)).getChildAt(0);
		assertEquals("http://example.org/a.html", shadowOf((WebView) x5.getChildAt(0)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_share_guide).getVisibility());
		// Showing the guide stores isGuide, which is what makes the second viewer below hide it.
		assertEquals("isGuide", FDSharedPreferencesUtil.get(page, "isGuide", "isGuide"));

		page.findViewById(R.id.btn_share).performClick();
		GridView platforms = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		platforms.performItemClick(null, 0, 0);
		// Runs the work posted to the main thread, so the dialog is dismissed and the toast is
		// shown before the assertions read them.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());

		// a second page shows no guide
		page = Robolectric.buildActivity(BannerDetailActivity.class, intent).setup().get();
		assertEquals(View.GONE, page.findViewById(R.id.rl_share_guide).getVisibility());
	}
}

/*
 * Checks the health-article screen: after sign-in it waits for both the article list and the
 * picture grid to load. It then follows one article to the web viewer and one picture to the
 * picture pager, and asserts the URLs each one is given.
 */
package com.norterix.net.microsearchclient.appointment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.friends.img.ImagePagerActivity;
import com.norterix.net.microsearchclient.x5web.BannerDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VsunAppointmentActivityTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** A22: the health articles under a row of pictures; an article opens in the web viewer, a picture in the picture pager. */
	@Test
	public void readsHealthArticles() {
		StandIn.signIn();
		// The intent names only the component, by package and class string, and carries no extras.
		VsunAppointmentActivity a = Robolectric.buildActivity(VsunAppointmentActivity.class,
				new Intent().setClassName("com.norterix.net.microsearchclient", VsunAppointmentActivity.class.getName())).setup().get();
		ListView articles = a.findViewById(R.id.xlv_vsun_appointment);
		GridView pictures = a.findViewById(R.id.gv_img);
		// getCount on the list includes any header and footer views of the wrapped adapter, so the
		// article is read at position 1 rather than 0.
		StandIn.waitFor(() -> articles.getCount() == 3 && pictures.getAdapter() != null && pictures.getAdapter().getCount() == 2);
		View row = articles.getAdapter().getView(1, null, articles);
		assertEquals("夏季防暑小常识", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

		// Position 1 is passed as both position and id, to match the row built above.
		articles.performItemClick(row, 1, 1);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(BannerDetailActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8866/weixun/data/article/1.html", web.getStringExtra("url"));

		// The click is on the image inside the second cell, so the pager should open at index 1
		// with both picture URLs in order.
		pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.iv_vsun_appointment).performClick();
		Intent pager = shadowOf(a).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("image_index", -1));
		assertArrayEquals(new String[] {"http://127.0.0.1:8866/weixun/data/article/p1.png",
				"http://127.0.0.1:8866/weixun/data/article/p2.png"}, pager.getStringArrayExtra("image_urls"));
	}
}

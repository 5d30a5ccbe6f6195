/*
 * Builds the friends hub after sign-in, checks that its pager has four pages and waits for the
 * first page's single post. Tapping the third navigation tab moves the pager to index 2, whose
 * friend list fills to four entries. Tapping the fourth tab waits for a list of five, and the
 * verification icon starts the request-messages screen.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.friends.RequestMsgActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The four-page friends hub a JPush friend notification opens (D17). */
@RunWith(RobolectricTestRunner.class)
public class FriendsHubTest {
	@Rule
	public final StandIn standIn = new StandIn();

	@Test
	public void pagesAndVerification() {
		StandIn.signIn();
		VsunCircleActivity a = Robolectric.buildActivity(VsunCircleActivity.class).setup().get();
		ViewPager vp = a.findViewById(R.id.vp);
		assertEquals(4, vp.getAdapter().getCount());
		// page 0: my posts
		StandIn.waitFor(() -> a.findViewById(R.id.content_view) != null
				&& ((ListView) a.findViewById(R.id.content_view)).getChildCount() == 1);

		a.findViewById(R.id.tv_navigation3).performClick();
		assertEquals(2, vp.getCurrentItem());
		// The view is looked up again inside the wait, with a null check, because a page's layout
		// may not exist until the pager builds it.
		StandIn.waitFor(() -> a.findViewById(R.id.friends_lv) != null
				&& ((ListView) a.findViewById(R.id.friends_lv)).getAdapter().getCount() == 4);
		ListView friends = a.findViewById(R.id.friends_lv);
		assertEquals("李明", ((TextView) friends.getChildAt(1).findViewById(R.id.nickname_number_txt)).getText().toString());

		// page 3, people to add, was built beside page 2
		a.findViewById(R.id.tv_navigation4).performClick();
		// xlv is found in the activity's view tree right after the tab click, since the pager had
		// already built page 3 next to page 2.
		StandIn.waitFor(() -> a.findViewById(R.id.xlv) != null && ((ListView) a.findViewById(R.id.xlv)).getAdapter().getCount() == 5);

		a.findViewById(R.id.iv_friends_verification).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RequestMsgActivity.class.getName(), next.getComponent().getClassName());
	}
}

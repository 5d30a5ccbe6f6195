/*
 * Opens four screens that sit outside the main booking flow and checks what each one shows: the
 * statement reached from the main frame's "me" tab, the team list, one news article and the Weibo
 * share screen. Each test builds its screen with Robolectric. It waits through StandIn.waitFor
 * where the content comes from a network answer, and reads labels through text or the list's
 * adapter.
 */
package com.norterix.net.microsearchclient;

import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.fragment.NewMainFragmentActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;

/** The statement (A14), the team page (A28), a news page (A29) and the Weibo share callback (A33). */
@RunWith(RobolectricTestRunner.class)
public class RootScreensTest {
	@Rule
	public final StandIn standIn = new StandIn();

	@Test
	public void statementFromTheMeTabShowsThePackagedPage() {
		// The statement is reached the way a user reaches it, so the main frame is built and its
		// fifth tab clicked first.
		ActivityController<NewMainFragmentActivity> frame = Robolectric.buildActivity(NewMainFragmentActivity.class).setup();
		NewMainFragmentActivity main = frame.get();
		main.findViewById(R.id.tab_five).performClick();
		// Idling the main looper lets the tab switch finish, so the rl_me_07 row exists before it
		// is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_me_07).performClick();
		// The started intent is reused, so the statement screen gets exactly what the "me" tab
		// sent.
		StateActivity state = Robolectric.buildActivity(StateActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The main frame is torn down before the asserts, and the statement screen is then checked
		// on its own.
		frame.pause().stop().destroy();
		assertEquals("微寻声明", text(state, R.id.tv_back_public_title));
		// The page is a packaged asset, so its URL is checked without waiting for any network
		// answer.
		assertEquals("file:///android_asset/xieyi.html", shadowOf((WebView) state.findViewById(R.id.sm_http)).getLastLoadedUrl());
	}

	@Test
	public void teamPageListsTheTeam() {
		TeamActivity team = Robolectric.buildActivity(TeamActivity.class).setup().get();
		ListView list = (ListView) team.findViewById(R.id.lv_team);
		// The wait checks the adapter for null first, because it may not be set until the answer
		// arrives.
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("李明", ((TextView) row.findViewById(R.id.tv_item_team_title)).getText().toString());
		assertEquals("产品经理", ((TextView) row.findViewById(R.id.tv_item_team_type)).getText().toString());
	}

	@Test
	public void newsDetailShowsTheArticle() {
		Intent intent = new Intent(BaseApplication.mInstance, OralNewsDetail.class).putExtra("news_id", "1");
		OralNewsDetail news = Robolectric.buildActivity(OralNewsDetail.class, intent).setup().get();
		StandIn.waitFor(() -> "口腔健康月".equals(text(news, R.id.title_tv)));
		assertEquals("微寻健康：2016-05-01", text(news, R.id.time_tv));
		assertEquals(1, ((ListView) news.findViewById(R.id.piclv)).getAdapter().getCount());
	}

	@Test
	public void weiboCallbackIsDeclaredAndStarts() throws Exception {
		Intent intent = new Intent(BaseApplication.mInstance, WBShareActivity.class);
		// resolveActivity returns null when the manifest does not declare the activity, so this
		// checks the declaration and not only the class.
		assertNotNull(BaseApplication.mInstance.getPackageManager().resolveActivity(intent, 0));
		// Given an intent with no extras, the callback screen must still not finish at once.
		assertFalse(Robolectric.buildActivity(WBShareActivity.class, intent).setup().get().isFinishing());
	}
}

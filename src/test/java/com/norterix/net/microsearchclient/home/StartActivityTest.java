/*
 * Robolectric tests of StartActivity, the first screen started, across fresh and stored-account
 * runs. With empty prefs it starts WelcomeActivity, which after a delay marks the guide seen and
 * opens NewMainFragmentActivity. With an account stored by storedAccount, it logs in with the
 * stored MD5 password, sets the static login state in BaseApplication and loads the group list.
 * The main frame's home tab then shows the user's circles. A stored password the server rejects
 * leaves the app started as a guest.
 */
package com.norterix.net.microsearchclient.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDMD5Util;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.fragment.NewMainFragmentActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandIn;

/** The launcher: first run through the guide (A2), later runs logging in with the stored account (A1). */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Rule
	public final StandIn standIn = new StandIn();

	private final Context ctx = BaseApplication.mInstance;

	/** A later run: the guide was seen and phone/password were stored by a login; a new process starts with OpenfireLoginSign set. */
	private void storedAccount(String password) {
		FDSharedPreferencesUtil.save(ctx, "first_in_client", "first_in", "1");
		FDSharedPreferencesUtil.save(ctx, "CalreTo", "loging", "true");
		FDSharedPreferencesUtil.save(ctx, "CalreTo", "input_num", StandIn.PHONE);
		// Only the MD5 of the password is stored, so passing a different password makes the stored
		// login fail.
		FDSharedPreferencesUtil.save(ctx, "CalreTo", "fd5_input_pass", FDMD5Util.getMD5(password));
		BaseApplication.OpenfireLoginSign = true;
	}

	/**
	 * Starts the launcher, waits until it finishes, and returns the intent of the screen it
	 * started.
	 */
	private static Intent startAndWait() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		StandIn.waitFor(() -> start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstRunGoesThroughTheGuideToTheMainFrame() {
		assertEquals(WelcomeActivity.class.getName(), startAndWait().getComponent().getClassName());

		WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Moves the looper clock forward 9 s so the guide's delayed step runs and finishes the
		// guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue(guide.isFinishing());
		assertEquals(NewMainFragmentActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", FDSharedPreferencesUtil.get(ctx, "first_in_client", "first_in"));
		assertEquals("true", FDSharedPreferencesUtil.get(ctx, "guide", "guidekey"));
		// The guide marks first_in and guidekey, and records the user as not logged in.
		assertEquals("no", FDSharedPreferencesUtil.get(ctx, "CalreTo", "login"));

		// the next start skips the guide
		assertEquals(NewMainFragmentActivity.class.getName(), startAndWait().getComponent().getClassName());
		// A second start without a stored account skips the guide and stays logged out.
		assertFalse(BaseApplication.LoginSign);
	}

	@Test
	public void storedAccountLogsInAndTheHomeTabShowsItsCircles() {
		storedAccount(StandIn.PASSWORD);
		Intent main = startAndWait();
		assertTrue(BaseApplication.LoginSign);
		assertEquals(StandIn.PHONE, StandIn.received("member_login").get("phone"));
		// The login copies the token stored in prefs into the static BaseApplication.tokens field,
		// then requests the group list for user "1".
		assertEquals(FDSharedPreferencesUtil.get(ctx, "CalreTo", "tokens"), BaseApplication.tokens);
		assertEquals("1", StandIn.received("vsunGroupList").get("user_id"));
		// The XMPP user is "u_" plus the phone, under the "vsun" domain.
		assertEquals("u_" + StandIn.PHONE + "@vsun", BaseApplication.currentUser.getUser());

		// The frame is built from the intent StartActivity produced, so it starts in the logged-in
		// state.
		ActivityController<NewMainFragmentActivity> frame = Robolectric.buildActivity(NewMainFragmentActivity.class, main).setup();
		NewMainFragmentActivity a = frame.get();
		StandIn.waitFor(() -> "妈妈育儿圈".equals(((TextView) a.findViewById(R.id.tv_my_atten_content01)).getText().toString()));
		assertEquals("1", StandIn.received("vsunIndex").get("user_id"));
		assertEquals(View.GONE, a.findViewById(R.id.tv_please_login).getVisibility());
		// The frame is driven down to destroy, so its running work stops before the next test.
		frame.pause().stop().destroy();
	}

	@Test
	public void storedAccountThatNoLongerLogsInStartsAsGuest() {
		// A stored password that the server no longer accepts sends the launcher to the main frame
		// as a guest.
		storedAccount("changed");
		assertEquals(NewMainFragmentActivity.class.getName(), startAndWait().getComponent().getClassName());
		assertFalse(BaseApplication.LoginSign);
	}
}

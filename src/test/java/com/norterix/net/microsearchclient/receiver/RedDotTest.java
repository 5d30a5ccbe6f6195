/*
 * Sends red_message broadcasts of two types after sign-in and checks the static flags and stored
 * values the app keeps for red dots. A friend message sets only the circle flag. A doctor
 * consultation stores "1" under both the doctor key and the general key and sets the message flag.
 */
package com.norterix.net.microsearchclient.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RedDotTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** F9: a doctor's answer marks its dot and the "me" tab; a friend's message marks only the circle dot. */
	@Test
	public void keepsRedDots() {
		StandIn.signIn();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("red_message").putExtra("red_type", "friendmsg"));
		// waitFor with an always-true condition only gives the broadcast a chance to be handled
		// before the flags are read; asserting without it could read the old values.
		StandIn.waitFor(() -> true);
		assertTrue(BaseApplication.red_Msg_microcircle_vsun);
		assertFalse(BaseApplication.message_red);

		app.sendBroadcast(new Intent("red_message").putExtra("red_type", "consultDoctor"));
		StandIn.waitFor(() -> true);
		// The value "1" stored under RED_DOCTOR is the doctor's dot. The message flag and the
		// general RED key that follow are what light the "me" tab.
		assertEquals("1", FDSharedPreferencesUtil.get(app, BaseApplication.RED_DOCTOR, "red"));
		assertTrue(BaseApplication.message_red);
		assertEquals("1", FDSharedPreferencesUtil.get(app, BaseApplication.RED, "red"));
	}
}

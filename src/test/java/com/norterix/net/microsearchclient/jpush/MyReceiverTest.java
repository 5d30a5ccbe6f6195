/*
 * Sends two JPush custom messages to the app as broadcasts and checks what handling them leaves
 * behind. A c_advice push must be stored in the local chat table and announced with an
 * action_new_c_advice broadcast. A msg push must raise the member's unread count in shared
 * preferences and post a notification that opens MsgActivity.
 */
package com.norterix.net.microsearchclient.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.db.UserWithServiceDBUtil;
import com.norterix.net.microsearchclient.personalcenter.MsgActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** F7: an assistant's pushed answer lands in that chat; a doctor notice counts as unread and opens the notices. */
	@Test
	public void handlesPushes() {
		StandIn.signIn();
		Application app = RuntimeEnvironment.getApplication();
		push(app, "{\"push_type\":\"c_advice\",\"sender_user_id\":\"9\",\"is_advice\":\"0\",\"hospital_id\":\"2\","
				+ "\"name\":\"北京协和医院\",\"sender_thumb\":\"\",\"message\":\"您好，请问哪里不舒服？\",\"message_type\":\"1\"}");
		push(app, "{\"push_type\":\"msg\",\"message\":\"您有一条新的医生提醒\"}");
		// An always-true condition only gives pending work a turn to run before the asserts read
		// the results.
		StandIn.waitFor(() -> true);

		// The chat is looked up by member "1" and by the hospital_id "2" carried in the first
		// push.
		HashMap<String, Object> answer = UserWithServiceDBUtil.getInstance(app).getChatList("1", "2").get(0);
		assertEquals("您好，请问哪里不舒服？", answer.get("message"));
		assertEquals("1", answer.get("who"));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action_new_c_advice".equals(i.getAction())));
		// The unread count lives in a preferences file named after the signed-in phone followed by
		// "_unread_msg".
		assertEquals("1", FDSharedPreferencesUtil.get(app, StandIn.PHONE + "_unread_msg", "unread_count"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notice is posted under notification id 4; its PendingIntent is unwrapped to the
		// saved intent so the target class can be read.
		assertEquals(MsgActivity.class.getName(), shadowOf(shadowOf(nm).getNotification(4).contentIntent).getSavedIntent()
				.getComponent().getClassName());
	}

	/**
	 * Builds the intent JPush delivers for a custom message, with the JSON text in EXTRA_MESSAGE.
	 */
	private static void push(Application app, String message) {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
	}
}

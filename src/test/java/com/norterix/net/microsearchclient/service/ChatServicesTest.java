/*
 * Runs two background services directly under Robolectric after sign-in. The upload test writes a
 * three-byte temporary picture, starts the upload service on it and waits for its completion
 * broadcast. It then fetches the file back by the name that broadcast reported. The daily-task
 * test starts the half-hour service and checks its alarm, fires the alarm and runs the task
 * service it started. Finally it starts the half-hour service again and expects no new alarm.
 */
package com.norterix.net.microsearchclient.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatServicesTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** F12: a chat picture is uploaded under its chat file name and the sender is told it went up. */
	@Test
	public void uploadsChatPicture() throws Exception {
		StandIn.signIn();
		Application app = RuntimeEnvironment.getApplication();
		File pic = File.createTempFile("chat", ".jpg");
		// Three known bytes let the test compare the served file byte for byte.
		Files.write(pic.toPath(), new byte[] {1, 2, 3});
		Intent intent = new Intent(app, PicVoiveIntentService.class).putExtra("pic_voice", pic.getPath()).putExtra("type", "pic");
		Robolectric.buildService(PicVoiveIntentService.class, intent).create().startCommand(0, 1);

		StandIn.waitFor(() -> sent(app, "action_send_pic_message") != null);
		Intent done = sent(app, "action_send_pic_message");
		// 10001 is simply the value the completion broadcast must carry in data; 0 is only the
		// default used when the extra is missing.
		assertEquals(10001, done.getIntExtra("data", 0));
		String name = done.getStringExtra("file_name");
		// Characters 15 to 25 of the uploaded file name, eleven in all, must equal StandIn.PHONE,
		// so the sender's phone sits at a fixed offset in the chat file name.
		assertEquals(StandIn.PHONE, StandIn.received("receivePictureOrVoice").get("file_name").substring(15, 26));
		assertArrayEquals(new byte[] {1, 2, 3},
				new java.net.URL("http://127.0.0.1:8866/weixun/data/xmpp_chat/" + name).openStream().readAllBytes());
	}

	/** F11: half an hour after login the alarm starts the daily wallet task "9" once a day. */
	@Test
	public void reportsDailyTaskHalfAnHourAfterLogin() {
		StandIn.signIn();
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// now is read before the service starts, so the trigger should be about now + 30 × 60 ×
		// 1000 = 1,800,000 ms. The 5000 ms delta allows for the time taken to start the service.
		long now = System.currentTimeMillis();
		Robolectric.buildService(HalfHourService.class, new Intent(app, HalfHourService.class)).create().startCommand(0, 1);
		StandIn.waitFor(() -> shadowOf(am).peekNextScheduledAlarm() != null);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(30 * 60 * 1000, alarm.getTriggerAtMs() - now, 5000);

		shadowOf(am).fireAlarm(alarm);
		// Firing the alarm records the service it starts, which the test then runs by hand as the
		// system would.
		Intent task = shadowOf(app).getNextStartedService();
		assertEquals(EverdayTaskService.class.getName(), task.getComponent().getClassName());
		Robolectric.buildService(EverdayTaskService.class, task).create().startCommand(0, 1);
		// The isFinish value under LoginHalfHour is written only when the task completes, so
		// waiting for it to be non-empty marks the end of the task.
		StandIn.waitFor(() -> !FDSharedPreferencesUtil.get(app, "LoginHalfHour", "isFinish").isEmpty());
		assertEquals("9", StandIn.received("record_integral").get("integral_description_id"));

		// After the day's task is done, starting the half-hour service again must schedule no
		// alarm, so the task runs once a day.
		Robolectric.buildService(HalfHourService.class, new Intent(app, HalfHourService.class)).create().startCommand(0, 1);
		StandIn.waitFor(() -> true);
		assertNull(shadowOf(am).peekNextScheduledAlarm());
	}

	/**
	 * Returns the first recorded broadcast with the action, or null if there is none yet, which
	 * callers use as the waitFor condition.
	 */
	static Intent sent(Application app, String action) {
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		for (Intent i : all) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}
}

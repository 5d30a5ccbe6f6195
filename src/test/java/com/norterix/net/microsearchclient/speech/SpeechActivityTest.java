package com.norterix.net.microsearchclient.speech;

import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.groupchat.entity.GroupMassegeEntity;
import com.norterix.net.microsearchclient.service.GroupPicVoiveIntentService;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.smack.XmppConnection;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import standin.StandIn;

/**
 * Covers both sides of a lecture room: the app's session through XXService and, in the visitor
 * test, a second XMPP client that acts as the host in the same room.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {
	@Rule
	public final StandIn standIn = StandIn.withXmpp();

	/**
	 * Only the visitor test creates this second client; it stays null otherwise, hence the null
	 * check on teardown.
	 */
	private XMPPConnection host;

	@After
	public void disconnect() throws Exception {
		// the app keeps one message database for the whole process: later tests start without these rooms' messages
		DbUtils db = XutilsDB.getInstance(RuntimeEnvironment.getApplication());
		db.deleteAll(db.findAll(Selector.from(GroupMassegeEntity.class)));
		// Login flag and joined-group list are static; clearing them keeps one test's rooms out of
		// the next.
		BaseApplication.LoginSign = false;
		BaseApplication.mul_jionGroupList.clear();
		XmppConnection.getConnection().disconnect();
		if (host != null) {
			host.disconnect();
		}
	}

	/** A6 host: the lecture's host starts the talk (the speaker and audience lists show, an alarm waits for its end) and pauses it again. */
	@Test
	public void hostStartsAndPausesTheTalk() {
		SpeechActivity a = enter("3", "kqjk", "口腔健康圈");
		View stop = a.findViewById(R.id.speech_stop);
		// The stop button shows only once the screen has loaded the lecture's state, which arrives
		// asynchronously.
		StandIn.waitFor(() -> stop.getVisibility() == View.VISIBLE);
		assertEquals("口腔健康圈", text(a, R.id.tv_back_public_title));
		assertTrue(text(a, R.id.tv_theme).contains("新生儿护理"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lv_stop).getVisibility());

		stop.performClick();
		StandIn.waitFor(() -> a.findViewById(R.id.ll_start).getVisibility() == View.VISIBLE);
		// Starting sets is_ongoing on lecture row "2" to "1"; pausing sets it back to "0", checked
		// below.
		assertEquals("1", lecture("2").get("is_ongoing"));
		// the talk pauses by itself at its end time
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		// Starting schedules an alarm at the lecture's end; pausing must cancel it again, as the
		// last line checks.
		assertTrue(endAlarm(am));
		stop.performClick();
		StandIn.waitFor(() -> a.findViewById(R.id.lv_stop).getVisibility() == View.VISIBLE);
		assertEquals("0", lecture("2").get("is_ongoing"));
		assertFalse(endAlarm(am));
	}

	/** A6 visitor: hears the host in the room, chats to the room in text, picture and voice, and follows the circle. */
	@Test
	public void visitorListensChatsAndFollows() throws Exception {
		// The host logs in as a different account from the app's user, so the room ends up with
		// two occupants.
		host = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "vsun"));
		host.connect();
		host.login("u_13800000002", Constant.password);
		MultiUserChat room = new MultiUserChat(host, "tnb@conference.vsun");
		room.join("host");
		// An empty submit form accepts the default room configuration, which unlocks a newly
		// created MUC room so others can join it.
		room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		// Made before the app joins, so no message the app sends later can be missed.
		PacketCollector heard = host.createPacketCollector(new PacketTypeFilter(Message.class));

		SpeechActivity a = enter("2", "tnb", "糖尿病防治圈");
		View follow = a.findViewById(R.id.speech_attention);
		// Two occupants means the app's client is in the room; a message sent earlier would not
		// reach it.
		StandIn.waitFor(() -> follow.getVisibility() == View.VISIBLE && room.getOccupantsCount() == 2);

		// The custom fields are the ones the screen reads from a room message; with these values
		// it goes to the speaker list, as checked below.
		Message talk = new Message("tnb@conference.vsun", Message.Type.groupchat);
		talk.setBody("今天讲控糖饮食");
		talk.setUserId("2");
		talk.setMyName("李明");
		talk.setIdentity("0");
		talk.setBodyType("1");
		talk.setXmppChatType("groupChatType");
		talk.setGroupname("糖尿病防治圈");
		talk.setGroupId("2");
		talk.setSendTimes(String.valueOf(System.currentTimeMillis()));
		room.sendMessage(talk);
		ListView speaker = a.findViewById(R.id.lv_lecturer);
		StandIn.waitFor(() -> speaker.getAdapter().getCount() == 1);
		assertEquals("今天讲控糖饮食", a.lecturer_List.get(0).getMessage());

		((TextView) a.findViewById(R.id.et_refering_mes)).setText("请问能吃水果吗");
		a.findViewById(R.id.btn_refering_send).performClick();
		ListView audience = a.findViewById(R.id.lv_audience);
		// The sent question shows in the audience list at once, before the room carries it.
		assertEquals(1, audience.getAdapter().getCount());
		// The app stamps its outgoing messages with the signed-in user's id, "1".
		StandIn.waitFor(() -> heard(heard, m -> "请问能吃水果吗".equals(m.getBody()) && "1".equals(m.getUserId())));

		// a photo: the camera (which Robolectric can't start with a file output) writes where the screen asks
		a.findViewById(R.id.btn_pic).performClick();
		// The picture-source dialog is closed; the test plays the camera's part itself.
		ShadowDialog.getLatestDialog().dismiss();
		try (FileOutputStream photo = new FileOutputStream(a.getUri().getPath())) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		// Request code 2 is the one the screen handles as a camera result; no data intent is
		// needed because the photo is already at the screen's file.
		shadowOf(a).callOnActivityResult(2, Activity.RESULT_OK, null);
		upload(a);
		File voice = File.createTempFile("voice", ".amr");
		// The recorded length reaches the room rounded to whole seconds: 3.6 becomes "4" below.
		a.onFinish(3.6f, voice.getPath());
		upload(a);
		// Three rows: the text question, the picture and the voice message.
		assertEquals(3, audience.getAdapter().getCount());
		// Body type "2" is a picture, sent as the uploaded file's URL; type "3" below is voice.
		StandIn.waitFor(() -> heard(heard, m -> "2".equals(m.getBodyType())
				&& m.getBody().startsWith("http://127.0.0.1:8866/weixun/data/xmpp_chat/")));
		StandIn.waitFor(() -> heard(heard, m -> "3".equals(m.getBodyType()) && "4".equals(m.getVoiceDuration())));

		follow.performClick();
		StandIn.waitFor(() -> follow.getVisibility() == View.GONE);
		// Following sends the circle's group id, "2", to the server.
		assertEquals("2", StandIn.received("setAttentionGroup").get("vsun_group_id"));
	}

	/** Runs the upload the screen started, as the system would run a started service. */
	private static void upload(SpeechActivity a) {
		// Started services queue in order; the chat service's session check comes first, so
		// entries are skipped until the upload service.
		Intent upload;
		do { // past the chat service, asked to check the session
			upload = shadowOf(a).getNextStartedService();
		} while (!new ComponentName(a, GroupPicVoiveIntentService.class).equals(upload.getComponent()));
		Robolectric.buildService(GroupPicVoiveIntentService.class, upload).create().startCommand(0, 1);
	}

	/**
	 * Signs in and logs the chat service in as the main frame does at start, lets the screen bind
	 * that service as the system would, and opens the room as the home tab does.
	 */
	private static SpeechActivity enter(String groupId, String room, String name) {
		StandIn.signIn();
		Application app = RuntimeEnvironment.getApplication();
		XXService service = Robolectric.buildService(XXService.class, new Intent(app, XXService.class)).create().get();
		service.Login("u_" + StandIn.PHONE, Constant.password);
		StandIn.waitFor(service::isAuthenticated);
		// Robolectric binds no services by itself; registering this binder makes the screen's
		// bindService reach the service already logged in.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), service.onBind(null));
		HashMap<String, Object> data = new HashMap<>();
		data.put("groupName", name);
		data.put("group_id", groupId);
		data.put("room_name", room);
		data.put("groupAvatarUrl", "");
		SpeechActivity a = Robolectric.buildActivity(SpeechActivity.class, new Intent(app, SpeechActivity.class).putExtra("data", data))
				.setup().get();
		return a;
	}

	/**
	 * Polling drains the collector, so drained messages are kept here; a later wait can still
	 * match one an earlier wait pulled out.
	 */
	private final List<Message> heardSoFar = new ArrayList<>();

	/** Whether the room has carried a message that matches (what the host's client heard so far). */
	private boolean heard(PacketCollector collector, Predicate<Message> matches) {
		for (Packet p; (p = collector.pollResult()) != null; ) {
			heardSoFar.add((Message) p);
		}
		return heardSoFar.stream().anyMatch(matches);
	}

	private static boolean endAlarm(AlarmManager am) {
		// The end alarm is recognised by its exact trigger time, the lecture's end time in the
		// server's data.
		return shadowOf(am).getScheduledAlarms().stream().anyMatch(alarm -> alarm.getTriggerAtMs() == 4102444800000L);
	}

	private static Map<String, Object> lecture(String id) {
		for (Map<String, Object> row : StandIn.table("speech_lecture")) {
			if (id.equals(row.get("lectures_apply_id"))) {
				return row;
			}
		}
		// An unknown id fails the test, naming that id.
		throw new AssertionError(id);
	}
}

/*
 * Runs chat over a real XMPP server. Each test signs in, then opens a second connection as the
 * doctor or friend through xmppUser and exchanges packets with the app. chatIntent wires a real
 * XXService into bind calls, so it must run before the chat screen is built. The tests then wait
 * until the app's connection is authenticated and its ping flag is set before they send. The other
 * side's connection is kept in a field so disconnect can close it and reset the app's static
 * connection and login flag after each test, which the next test depends on.
 */
package com.norterix.net.microsearchclient.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.personalcenter.ReportHtmlActivity;
import com.norterix.net.microsearchclient.service.PicVoiveIntentService;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.smack.XmppConnection;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.util.TimeUtil;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class XmppChatTest {
	@Rule
	public final StandIn standIn = StandIn.withXmpp();
	/**
	 * Assigned early in each test; disconnect closes it after every test.
	 */
	private XMPPConnection doctor;

	@After
	public void disconnect() {
		// LoginSign is static on BaseApplication, so it is cleared here or the next test would
		// begin with it still set.
		BaseApplication.LoginSign = false;
		XmppConnection.getConnection().disconnect();
		XmppConnection.connection = null; // the next test's SmackImpl gets a connection without this one's listeners
		doctor.disconnect();
	}

	/**
	 * F1: a text goes to the doctor over XMPP, the doctor's answer appears, and both are there when the chat reopens.
	 * The app lets a message go once a packet answers it after its login (its keep-alive pings every 15 s).
	 */
	@Test
	public void chatsWithDoctor() throws Exception {
		StandIn.signIn();
		doctor = xmppUser("d_zhang");
		PacketCollector inbox = doctor.createPacketCollector(new PacketTypeFilter(Message.class));
		Intent intent = chatIntent("d_zhang");
		ActivityController<ChatWithDoctorActivity> screen = Robolectric.buildActivity(ChatWithDoctorActivity.class, intent).setup();
		ChatWithDoctorActivity chat = screen.get();
		// The long wait covers the connect, the login and the first keep-alive answer, after which
		// pingSec is true.
		StandIn.waitFor(30000, () -> XmppConnection.getConnection().isAuthenticated() && BaseApplication.pingSec);

		((EditText) chat.findViewById(R.id.chat_et)).setText("医生您好，我头疼");
		chat.findViewById(R.id.send_btn).performClick();
		// nextResult blocks for up to 10 s and returns null if no message arrives in that time.
		Message asked = (Message) inbox.nextResult(10000);
		assertEquals("医生您好，我头疼", asked.getBody());
		// The custom fields show that the app's chat type and sender id 1 travel inside the
		// packet.
		assertEquals("consultChat", asked.getXmppChatType());
		assertEquals("1", asked.getUserId());

		// The doctor answers with a packet built by doctorMessage, carrying the same custom fields
		// the app sends.
		doctor.sendPacket(doctorMessage("头疼多久了？"));
		ListView list = (ListView) chat.findViewById(R.id.listView);
		// The two rows are the sent text and the doctor's answer.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("头疼多久了？", chat.totals.get(1).content);

		// The screen is destroyed and a new one is built from the same intent, so its two rows
		// must have come from the local store.
		screen.pause().stop().destroy();
		ChatWithDoctorActivity reopened = Robolectric.buildActivity(ChatWithDoctorActivity.class, intent).setup().get();
		assertEquals(2, ((ListView) reopened.findViewById(R.id.listView)).getAdapter().getCount());
	}

	/** F1: a picture from the album is uploaded and goes to the doctor as a picture message. */
	@Test
	public void sendsPictureToDoctor() throws Exception {
		StandIn.signIn();
		doctor = xmppUser("d_li");
		PacketCollector inbox = doctor.createPacketCollector(new PacketTypeFilter(Message.class));
		ChatWithDoctorActivity chat = Robolectric.buildActivity(ChatWithDoctorActivity.class, chatIntent("d_li")).setup().get();
		StandIn.waitFor(30000, () -> XmppConnection.getConnection().isAuthenticated() && BaseApplication.pingSec);

		// addPic opens a dialog, and its tv2 item starts the activity whose result is fed back
		// below.
		chat.addPic(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv2).performClick();
		File pic = File.createTempFile("album", ".jpg");
		Files.write(pic.toPath(), new byte[] {7, 7, 7});
		// The result is a file Uri to a three-byte temporary file, so the upload can be compared
		// byte for byte.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		Intent upload;
		do { // the chat also binds and starts XXService
			upload = shadowOf(chat.getApplication()).getNextStartedService();
		} while (upload.getComponent() == null || !upload.getComponent().getClassName().endsWith("PicVoiveIntentService"));
		// Started services are not run by Robolectric on their own, so the intent service is
		// created and started here with the popped intent.
		Robolectric.buildService(PicVoiveIntentService.class, upload).create().startCommand(0, 1);

		StandIn.waitFor(() -> chat.totals.size() == 1);
		Message sent = (Message) inbox.nextResult(10000);
		// Body type 2 marks a picture, and the body is the uploaded URL, the same URL as in the
		// screen's row.
		assertEquals("2", sent.getBodyType());
		assertEquals(chat.totals.get(0).pic, sent.getBody());
		// Reading the URL back returns the three bytes written, which shows the upload reached the
		// server.
		assertArrayEquals(new byte[] {7, 7, 7}, new URL(sent.getBody()).openStream().readAllBytes());
	}

	/** F6: a friend's message is stored and announced; a report notice raises its red dot and a notification. */
	@Test
	public void dispatchesIncomingTraffic() throws Exception {
		StandIn.signIn();
		Application app = RuntimeEnvironment.getApplication();
		XXService service = Robolectric.buildService(XXService.class).create().get();
		// The service logs in as u_ plus the phone, the same account that doctorMessage and the
		// report notice address.
		service.Login("u_" + StandIn.PHONE, Constant.password);
		// The other side here is the friend u_13800000002, stored in the doctor field so that
		// disconnect closes it.
		doctor = xmppUser("u_13800000002");
		StandIn.waitFor(service::isAuthenticated);
		FriendChatDBUtil.getInstance(app).deleteRecord("1", "2"); // the chat store outlives other tests' applications

		Message hello = doctorMessage("周末一起去爬山吗");
		// Overriding the chat type and user id turns the doctor-style packet into a friend message
		// from user 2 named 李四.
		hello.setXmppChatType("friendChat");
		hello.setUserId("2");
		hello.setMyName("李四");
		doctor.sendPacket(hello);
		// The report notice is a plain chat body holding JSON whose module is receptionReport,
		// with no custom type fields set.
		Message report = new Message("u_" + StandIn.PHONE + "@vsun", Message.Type.chat);
		report.setBody("{\"module\":\"receptionReport\",\"message\":\"http://127.0.0.1:8866/report/1.html\"}");
		doctor.sendPacket(report);

		// the friend's notification comes first; the report's takes its place (both are notification 1)
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One wait covers the friend broadcast, the push_type_medical red-dot broadcast and the
		// report notification's target.
		StandIn.waitFor(() -> broadcast(app, "action_new_friend_answer") != null && shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "push_type_medical".equals(i.getStringExtra("red_type")))
				&& ReportHtmlActivity.class.getName().equals(target(shadowOf(notifications).getNotification(1))));
		// The friend's text is read back from the local store under user 1 and friend 2, the same
		// pair cleared at the start.
		assertEquals("周末一起去爬山吗", FriendChatDBUtil.getInstance(app).getChatList("1", "2").get(0).get("message"));
	}

	private static String target(Notification shown) {
		// Null until a notification with id 1 has been posted, so the wait keeps polling;
		// otherwise it returns the class that the notification's intent opens.
		return shown == null ? null : shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	/**
	 * The chat screen for doctor 1 with XMPP account doctorAccount (one per test: the app's chat database outlives
	 * a test's application), bound to a real XXService as Android would bind it.
	 */
	static Intent chatIntent(String doctorAccount) {
		Application app = RuntimeEnvironment.getApplication();
		XXService service = Robolectric.buildService(XXService.class).create().get();
		// Makes binds to XXService reach this real service's binder, so the screen must be built
		// after this call.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), service.onBind(null));
		ReplyDetail detail = new ReplyDetail();
		// Only docId, doctorType and the name are set; the doctor's XMPP name travels separately
		// as account.
		detail.docId = 1;
		detail.doctorType = 2;
		detail.doctorName = "张医生";
		return new Intent(app, ChatWithDoctorActivity.class).putExtra("detail", detail).putExtra("account", doctorAccount);
	}

	static Message doctorMessage(String text) {
		// Addressed to the app user's account on domain vsun, u_ plus StandIn.PHONE.
		Message m = new Message("u_" + StandIn.PHONE + "@vsun", Message.Type.chat);
		m.setBody(text);
		m.setXmppChatType("consultChat");
		m.setBodyType("1");
		m.setUserId("1");
		m.setMyName("张医生");
		m.setAvatarUrl("");
		// The send time is the current time, formatted by the app's own TimeUtil.
		m.setSendTimes(TimeUtil.getSendTime(System.currentTimeMillis()));
		return m;
	}

	static Intent broadcast(Application app, String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** Another XMPP user (a doctor, a friend), registered on the stand-in prosody. */
	static XMPPConnection xmppUser(String name) throws Exception {
		// Connects to the local server for domain vsun with security disabled, so no certificate
		// is needed.
		ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", 5222, "vsun");
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(cc);
		c.connect();
		try {
			// createAccount throws when the name is already registered, and the catch lets later
			// tests log in to the same account with the same password.
			new AccountManager(c).createAccount(name, Constant.password);
		} catch (Exception alreadyThere) {
			// registered by an earlier test
		}
		c.login(name, Constant.password);
		return c;
	}
}

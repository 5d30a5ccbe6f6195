/*
 * Checks one-to-one text chat end to end over a local XMPP server. A second connection logs in as
 * the friend and collects Message packets. The app's XXService is built by hand and bound for the
 * screen, which then sends a text. The test checks the packet's body and custom fields, that the
 * input box was emptied, and that the local FriendChatDBUtil history ends with the text. After
 * each test, close disconnects both the friend connection and the app's static SmackImpl
 * connection.
 */
package com.norterix.net.microsearchclient.friends;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.smack.SmackImpl;
import com.norterix.net.microsearchclient.util.BaseApplication;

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

import java.util.HashMap;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one chat (D8): a text reaches the friend over XMPP and stays in the local history. */
@RunWith(RobolectricTestRunner.class)
public class FriendChatTest {
	@Rule
	public final StandIn standIn = StandIn.withXmpp();

	/**
	 * Null when a test fails before creating it, which is why close checks it.
	 */
	private XMPPConnection friend;

	@After
	public void close() {
		if (friend != null) {
			friend.disconnect();
		}
		// The app keeps its connection in a static field, so close disconnects it too.
		if (SmackImpl.mXMPPConnection != null) {
			SmackImpl.mXMPPConnection.disconnect();
		}
	}

	@Test
	public void sendText() throws Exception {
		StandIn.signIn();
		ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", 5222, "vsun");
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		friend = new XMPPConnection(cc);
		friend.connect();
		friend.login("u_13800000002", Constant.password);
		// The collector exists before the app sends anything, so it queues the message even if it
		// arrives before nextResult is called.
		PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));

		// the host binds the chat service the screen asks for
		XXService service = Robolectric.buildService(XXService.class).create().get();
		// Robolectric returns this binder for any bindService call on the application that names
		// XXService, so the screen uses the service built above.
		shadowOf(BaseApplication.mInstance).setComponentNameAndServiceForBindService(
				new ComponentName(BaseApplication.mInstance, XXService.class), service.onBind(new Intent()));

		// Friend 2 with phone 13800000002 is the same user the friend connection logged in as,
		// u_13800000002.
		HashMap<String, Object> mate = new HashMap<>();
		mate.put("friend_id", "2");
		mate.put("phone", "13800000002");
		mate.put("user_name", "李明");
		FriendChattingActivity a = Robolectric.buildActivity(FriendChattingActivity.class,
				new Intent().putExtra("friend", mate)).setup().get();
		// the app lets a text go once a packet answers it after its login (its keep-alive pings every 15 s)
		StandIn.waitFor(30000, () -> SmackImpl.mXMPPConnection != null && SmackImpl.mXMPPConnection.isAuthenticated()
				&& BaseApplication.pingSec);

		((EditText) a.findViewById(R.id.et_refering_mes)).setText("下午三点见");
		// nextResult waits up to 10 s and returns null if no packet arrives, so a lost message
		// surfaces as an exception on getBody.
		a.findViewById(R.id.btn_refering_send).performClick();
		Message got = (Message) inbox.nextResult(10000);
		assertEquals("下午三点见", got.getBody());
		// The chat type friendChat and user id 1 travel with the packet, marking the sender as the
		// signed-in member.
		assertEquals("friendChat", got.getXmppChatType());
		assertEquals("1", got.getUserId());
		assertEquals("", ((EditText) a.findViewById(R.id.et_refering_mes)).getText().toString());
		// The history between user 1 and friend 2 must end with the text just sent.
		java.util.List<HashMap<String, Object>> history = FriendChatDBUtil.getInstance(a).getChatList("1", "2");
		assertEquals("下午三点见", history.get(history.size() - 1).get("message"));
	}
}

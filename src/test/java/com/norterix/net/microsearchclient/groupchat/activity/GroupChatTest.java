package com.norterix.net.microsearchclient.groupchat.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.groupchat.biz.GroupChatBiz;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.smack.SmackImpl;
import com.norterix.net.microsearchclient.smack.XmppConnection;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The group chat room (D18): history shown, a text sent to the room over XMPP. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	@Rule
	public final StandIn standIn = StandIn.withXmpp();

	/**
	 * The member's own connection, kept in a field so that close can disconnect it even when an
	 * assertion fails.
	 */
	private XMPPConnection mate;

	/**
	 * Disconnects both connections and clears the static XmppConnection.connection, so the next
	 * test does not reuse a closed connection.
	 */
	@After
	public void close() {
		if (mate != null) {
			mate.disconnect();
		}
		if (SmackImpl.mXMPPConnection != null) {
			SmackImpl.mXMPPConnection.disconnect();
		}
		XmppConnection.connection = null;
	}

	@Test
	public void sendTextToRoom() throws Exception {
		StandIn.signIn();
		// The room's name; its full address is this value followed by "@conference.vsun".
		String jid = "20240101120000123";
		// a member opens the room first
		ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", 5222, "vsun");
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		mate = new XMPPConnection(cc);
		mate.connect();
		mate.login("u_13800000002", Constant.password);
		MultiUserChat room = new MultiUserChat(mate, jid + "@conference.vsun");
		room.join("13800000002");
		// Submitting an empty form accepts the default configuration, which unlocks a newly
		// created MUC room so that others can join it.
		room.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));

		// the app logs in through its chat service and keeps its rooms joined
		XXService service = Robolectric.buildService(XXService.class).create().get();
		service.Login("u_" + StandIn.PHONE, Constant.password);
		// Login finishes asynchronously, so the test allows up to 20000 ms for SmackImpl's
		// connection to authenticate.
		StandIn.waitFor(20000, () -> SmackImpl.mXMPPConnection != null && SmackImpl.mXMPPConnection.isAuthenticated());
		HashMap<String, Object> joined = new HashMap<>();
		joined.put("group_jid", jid);
		// The list of joined groups is static state, so it is cleared first; that way joinGroup
		// joins only this room.
		BaseApplication.jionGroupList.clear();
		BaseApplication.jionGroupList.add(joined);
		new GroupChatBiz().joinGroup();
		// joinGroup puts one map per joined room into mul_jionGroupList, with the MultiUserChat
		// under "room".
		StandIn.waitFor(() -> !BaseApplication.mul_jionGroupList.isEmpty()
				&& ((MultiUserChat) BaseApplication.mul_jionGroupList.get(0).get("room")).isJoined());

		HashMap<String, Object> data = new HashMap<>();
		data.put("groupName", "健康交流群");
		data.put("room_id", jid);
		data.put("group_id", "1");
		data.put("groupAvatarUrl", "");
		// The screen takes the room from the "data" map: room_id for the room name and group_id
		// for the id it stamps on each message.
		GroupChatActivity a = Robolectric.buildActivity(GroupChatActivity.class, new Intent().putExtra("data", data)).setup().get();
		assertEquals("健康交流群", ((TextView) a.findViewById(R.id.tv_roomName)).getText().toString());

		((EditText) a.findViewById(R.id.chat_et)).setText("大家好");
		a.findViewById(R.id.send_btn).performClick();
		Message got;
		// Skips other room traffic until the sent text arrives. On a 10 s timeout nextMessage
		// gives null, and the loop stops.
		do {
			got = room.nextMessage(10000);
		} while (got != null && !"大家好".equals(got.getBody()));
		assertEquals("大家好", got.getBody());
		// The app's text carries its chat type and group id "1" in the message's extra fields, not
		// only in its body.
		assertEquals("groupChatType", got.getXmppChatType());
		assertEquals("1", got.getGroupId());
		ListView lv = a.findViewById(R.id.listView);
		StandIn.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 1);
		assertTrue(lv.getAdapter().getCount() >= 1);

		// a member's text shows in its row
		Message hi = room.createMessage();
		hi.setBody("欢迎新朋友");
		hi.setBodyType("1");
		hi.setUserId("2");
		hi.setMyName("李四");
		hi.setGroupId("1");
		hi.setXmppChatType("groupChatType");
		hi.setSendTimes("" + System.currentTimeMillis());
		room.sendMessage(hi);
		StandIn.waitFor(() -> "欢迎新朋友".equals(lastRowText(lv)));
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		// Walks up from the text view to the row and checks each ancestor too, because a visible
		// view inside a GONE parent would still not show.
		for (View v = row.findViewById(R.id.from_message_tv); v != row; v = (View) v.getParent()) {
			assertEquals(View.VISIBLE, v.getVisibility());
		}
	}

	/**
	 * Builds the last row fresh through the adapter with no convertView, so it reflects the
	 * current data even if that row is not laid out.
	 */
	private static String lastRowText(ListView lv) {
		View row = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		return ((TextView) row.findViewById(R.id.from_message_tv)).getText().toString();
	}
}

/*
 * Robolectric test of GroupChatBiz against an XMPP server, run with the StandIn.withXmpp() rule.
 * It logs the signed-in phone in on the shared XmppConnection and seeds the static jionGroupList
 * with one room. It then checks that joinGroup joins that room into mul_jionGroupList and that
 * leaveJoinGroupRoom leaves it and removes the entry.
 */
package com.norterix.net.microsearchclient.groupchat.biz;

import android.content.Intent;

import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.smack.XmppConnection;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keeping the MUC rooms joined (D20) and leaving one, against prosody. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatBizTest {
	@Rule
	public final StandIn standIn = StandIn.withXmpp();

	@After
	public void disconnect() {
		// Closes the shared static connection and clears it, so the next test gets a new one.
		XmppConnection.getConnection().disconnect();
		XmppConnection.connection = null;
	}

	@Test
	public void rejoinRoomsThenLeaveOne() throws Exception {
		StandIn.signIn();
		XMPPConnection c = XmppConnection.getConnection();
		c.connect();
		c.login("u_" + StandIn.PHONE, Constant.password);
		HashMap<String, Object> room = new HashMap<>();
		room.put("group_jid", "20240101120000123");
		BaseApplication.jionGroupList.clear();
		BaseApplication.jionGroupList.add(room);
		// Both static lists are cleared, so the single size check below counts only this join.
		BaseApplication.mul_jionGroupList.clear();

		GroupChatBiz biz = new GroupChatBiz();
		biz.joinGroup();
		// The "cancelDialogReceiver" broadcast serves as the signal that joinGroup has finished.
		StandIn.waitFor(() -> shadowOf(BaseApplication.mInstance).getBroadcastIntents().stream()
				.anyMatch(i -> "cancelDialogReceiver".equals(i.getAction())));
		assertEquals(1, BaseApplication.mul_jionGroupList.size());
		MultiUserChat muc = (MultiUserChat) BaseApplication.mul_jionGroupList.get(0).get("room");
		assertTrue(muc.isJoined());
		assertEquals("20240101120000123@conference.vsun", muc.getRoom());

		// Leaving is asynchronous: the test waits for the list entry to go, then expects the room
		// left.
		biz.leaveJoinGroupRoom("20240101120000123");
		StandIn.waitFor(() -> BaseApplication.mul_jionGroupList.isEmpty());
		assertFalse(muc.isJoined());
	}
}

/*
 * Covers two chat paths: a text sent to a hospital's assistant, and the background poll for
 * doctors' messages. The first drives the assistant chat screen and checks that the list row, the
 * server table and the local chat database agree on the sent state. The second starts
 * MessageService and checks the update broadcast it sends, the server's delivered flag and the
 * local message store.
 */
package com.norterix.net.microsearchclient.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.db.ChatDBUtil;
import com.norterix.net.microsearchclient.db.UserWithServiceDBUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** F4: a text to a hospital's assistant reaches the server and its row turns from sending to sent. */
	@Test
	public void sendsTextToAssistant() {
		StandIn.signIn();
		// The screen builds its title from hospital_name, as the assert below shows, and
		// hospital_id 1 is the id the local store is read with afterwards.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserWithServiceChat.class)
				.putExtra("hospital_id", "1").putExtra("hospital_name", "北京协和医院");
		UserWithServiceChat chat = Robolectric.buildActivity(UserWithServiceChat.class, intent).setup().get();
		assertEquals("与北京协和医院医助聊天中", ((TextView) chat.findViewById(R.id.title_no_tv)).getText().toString());

		((EditText) chat.findViewById(R.id.et_refering_mes)).setText("请问周末能挂号吗");
		chat.findViewById(R.id.btn_refering_send).performClick();
		// Each list item is a HashMap, and the wait needs state 1 in row 0, the value it holds
		// once the server has taken the text.
		StandIn.waitFor(() -> "1".equals(((HashMap<?, ?>) ((ListView) chat.findViewById(R.id.lv_refering))
				.getAdapter().getItem(0)).get("state")));
		assertEquals("请问周末能挂号吗", StandIn.table("service_chat").get(0).get("message"));
		// The local chat store is read with the ids 1 and 1, and its row must hold the same state
		// as the list.
		HashMap<String, Object> stored = UserWithServiceDBUtil.getInstance(chat).getChatList("1", "1").get(0);
		assertEquals("1", stored.get("state"));
	}

	/** F13: the poll stores a doctor's message, tells the screens and acknowledges it to the server. */
	@Test
	public void pollsDoctorMessages() {
		StandIn.signIn();
		Application app = RuntimeEnvironment.getApplication();
		// The service is created and started directly, and the test then waits for its update
		// broadcast rather than a fixed time.
		Robolectric.buildService(MessageService.class, new Intent(app, MessageService.class)).create().startCommand(0, 1);
		StandIn.waitFor(() -> broadcast(app, "br_action_update") != null);
		// The polled message arrives as a serialized HashMap under the map extra.
		HashMap<?, ?> map = (HashMap<?, ?>) broadcast(app, "br_action_update").getSerializableExtra("map");
		assertEquals("请于下周一上午来院复诊", map.get("message"));
		// delivered 1 on the server row shows that the poll acknowledged the message.
		assertEquals("1", StandIn.table("doctor_message").get(0).get("delivered"));
		assertEquals("复诊提醒", ChatDBUtil.getInstance(app).getMessageList("1", 0, false, "", "2").get(0).get("title"));
	}

	/**
	 * Returns the first recorded broadcast with this action, or null; later broadcasts with the
	 * same action are ignored.
	 */
	static Intent broadcast(Application app, String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}
}

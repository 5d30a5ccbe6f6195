package com.norterix.net.microsearchclient.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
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
public class AssistantChatTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** F4: a text to a hospital's assistant reaches the server and its row turns from sending to sent. */
	@Test
	public void sendsTextToAssistant() {
		StandIn.signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserWithServiceChat.class)
				.putExtra("hospital_id", "1").putExtra("hospital_name", "北京协和医院");
		UserWithServiceChat chat = Robolectric.buildActivity(UserWithServiceChat.class, intent).setup().get();
		assertEquals("与北京协和医院医助聊天中", ((TextView) chat.findViewById(R.id.title_no_tv)).getText().toString());

		((EditText) chat.findViewById(R.id.et_refering_mes)).setText("请问周末能挂号吗");
		chat.findViewById(R.id.btn_refering_send).performClick();
		StandIn.waitFor(() -> "1".equals(((HashMap<?, ?>) ((ListView) chat.findViewById(R.id.lv_refering))
				.getAdapter().getItem(0)).get("state")));
		assertEquals("请问周末能挂号吗", StandIn.table("service_chat").get(0).get("message"));
		HashMap<String, Object> stored = UserWithServiceDBUtil.getInstance(chat).getChatList("1", "1").get(0);
		assertEquals("1", stored.get("state"));
	}
}

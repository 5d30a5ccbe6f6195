/*
 * Checks two consultation screens, both fed a ReplyDetail built by intent. In the first, a send to
 * a busy doctor brings up a dialog, and choosing to leave a message stores it on the server as
 * type 1. In the second, the reply history with one doctor loads into the screen's totals list.
 */
package com.norterix.net.microsearchclient.chat;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.model.ReplyDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DoctorConsultTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** F2: the doctor is busy, the user chooses to leave a message, and it reaches the server as one. */
	@Test
	public void leavesMessageForBusyDoctor() {
		StandIn.signIn();
		// The send below brings up the busy dialog that the test waits for.
		TempActivity2 chat = Robolectric.buildActivity(TempActivity2.class, intent(TempActivity2.class, 2)).setup().get();
		((EditText) chat.findViewById(R.id.chat_et)).setText("医生您好，想预约复诊");
		chat.findViewById(R.id.send_btn).performClick();
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The dialog's positive button is the choice to leave a message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The first entry of totals gets state 2 once the server has stored the text as a left
		// message.
		StandIn.waitFor(() -> "2".equals(chat.totals.get(0).state));
		// Row 2 of consult_message is the new one; the earlier rows are already in the table.
		Map<String, Object> left = StandIn.table("consult_message").get(2);
		assertEquals("医生您好，想预约复诊", left.get("message"));
		assertEquals("1", left.get("type"));
	}

	/** F3: the conversation with one doctor, as the server keeps it. */
	@Test
	public void showsReplyHistory() {
		StandIn.signIn();
		TempActivity3 history = Robolectric.buildActivity(TempActivity3.class, intent(TempActivity3.class, 1)).setup().get();
		// The history for doctor 1 holds two entries, and the second is marked with who 2.
		StandIn.waitFor(() -> history.totals.size() == 2);
		assertEquals("医生您好，我最近总是头疼", history.totals.get(0).content);
		assertEquals("2", history.totals.get(1).who);
	}

	/**
	 * Builds the detail extra that both screens read: docId picks the doctor, memberId is 1, and
	 * doctorType 2 and the name are fixed for every call.
	 */
	static Intent intent(Class<?> screen, long docId) {
		ReplyDetail detail = new ReplyDetail();
		detail.docId = docId;
		detail.memberId = 1;
		detail.doctorType = 2;
		detail.doctorName = "张医生";
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("detail", detail);
	}
}

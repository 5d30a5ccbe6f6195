/*
 * Drives the clinic consultation screen under Robolectric, checking chatting, rating and
 * complaining against the server the StandIn rule provides. Every test begins with
 * openConsultation. It signs in, empties the local ClinicMessageEntity table and launches the
 * activity with the extras for question 1 at clinic 1. It then waits until the two history
 * messages from the server are listed. Each outcome is checked on two sides: the rows the chat
 * list shows, and the newest row of a server table read through last.
 */
package com.norterix.net.microsearchclient.clinic.talk;

import static com.norterix.net.microsearchclient.hospital.Screens.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.lidroid.xutils.DbUtils;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.groupchat.entity.ClinicMessageEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class TalkClinicTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** The consultation on question 1 with 微笑口腔诊所, opened as the records and the reply popup open it. */
	private static TalkClinicActivity openConsultation() throws Exception {
		StandIn.signIn();
		// the local chat store outlives one test's application: start each consultation from the server
		DbUtils db = XutilsDB.getInstance(RuntimeEnvironment.getApplication());
		// A fresh store may not have the table yet, so the delete runs only when it exists; a
		// DELETE on a missing table would fail the SQL call.
		if (db.tableIsExist(ClinicMessageEntity.class)) {
			db.execNonQuery("DELETE FROM ClinicMessageEntity");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkClinicActivity.class);
		intent.putExtra("clinic_question_id", "1").putExtra("clinic_id", "1").putExtra("isAtten", true)
				.putExtra("clinic_name", "微笑口腔诊所");
		TalkClinicActivity a = Robolectric.buildActivity(TalkClinicActivity.class, intent).setup().get();
		// The two rows are the question and the clinic's answer. Starting from exactly two keeps
		// the later counts of 3, 4 and 5 in step with what each step adds.
		StandIn.waitFor(() -> a.lv_chat.getAdapter().getCount() == 2);
		return a;
	}

	/**
	 * Returns the most recently appended row of a server table, or null when the table is empty.
	 * Returning null lets a waitFor condition poll for a row's arrival without throwing.
	 */
	private static Map<String, Object> last(String table) {
		List<Map<String, Object>> rows = StandIn.table(table);
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	/**
	 * Raises the RatingBar the way a keyboard user would, with one right-arrow press per star. The
	 * test then expects the server to hold exactly that many as the level: four presses give
	 * courtesy_level 4.
	 */
	private static void rate(View popup, int barId, int stars) {
		RatingBar bar = (RatingBar) popup.findViewById(barId);
		for (int i = 0; i < stars; i++) {
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
	}

	/** C36: the history comes from the server; text and a recorded voice go to it; a pushed reply joins the list. */
	@Test
	public void chatsWithTheClinic() throws Exception {
		TalkClinicActivity a = openConsultation();
		assertEquals("刷牙时牙龈出血怎么办？", texts(a.lv_chat, R.id.to_message_tv).get(0));
		assertEquals("可能是牙龈炎，建议来诊所洁牙检查。", texts(a.lv_chat, R.id.from_message_tv).get(1));

		a.et_refering_mes.setText("好的，明天上午过去");
		a.btn_refering_send.performClick();
		StandIn.waitFor(() -> a.lv_chat.getAdapter().getCount() == 3);
		// The sent text is read back from the server's clinic_chat table rather than from the
		// list, so this shows it reached the server.
		assertEquals("好的，明天上午过去", last("clinic_chat").get("message"));

		// Three known bytes make the upload checkable: the server stores a URL as the message, and
		// reading that URL must return the same bytes.
		File voice = File.createTempFile("voice", ".amr");
		Files.write(voice.toPath(), new byte[] {1, 2, 3});
		a.onFinish(3.4f, voice.getPath()); // the record button's callback when the user lets go
		StandIn.waitFor(() -> a.lv_chat.getAdapter().getCount() == 4);
		Map<String, Object> sent = last("clinic_chat");
		// message_type 3 marks the voice message. The 3.4 s recording passed to onFinish arrives
		// as voice_length 3.
		assertEquals(asList("3", "3"), asList(sent.get("message_type"), sent.get("voice_length")));
		assertArrayEquals(new byte[] {1, 2, 3}, new URL((String) sent.get("message")).openStream().readAllBytes());

		ClinicMessageEntity reply = new ClinicMessageEntity();
		reply.setMsg_id("9");
		reply.setSender_id("101");
		reply.setMessage_type("1");
		reply.setMessage("洁牙前请勿进食");
		reply.setAdd_time(String.valueOf(System.currentTimeMillis()));
		ArrayList<ClinicMessageEntity> pushed = new ArrayList<>(asList(reply));
		// The broadcast carries question id 1, the consultation that is open, and a list holding
		// the single reply entity.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("new_message_clinic")
				.putExtra("clinic_question_id", "1").putExtra("clinic_chat_data", pushed));
		StandIn.waitFor(() -> a.lv_chat.getAdapter().getCount() == 5);
		// The pushed reply is the fifth entry, index 4, after the two history rows and the two
		// sent messages.
		assertEquals("洁牙前请勿进食", texts(a.lv_chat, R.id.from_message_tv).get(4));
	}

	/** C37: a finished consultation offers its rating; the three scores and the text reach the server. */
	@Test
	public void ratesTheFinishedConsultation() throws Exception {
		TalkClinicActivity a = openConsultation();
		// Consultation 1 is one the server treats as finished, so the comment bar becomes visible;
		// the button is clicked only after that.
		StandIn.waitFor(() -> a.ly_go_comment.getVisibility() == View.VISIBLE);
		a.but_commentbtn.performClick();
		CommentPopupWindow form = a.mCommentPopupWindow;
		((EditText) form.findViewById(R.id.edt_clince)).setText("讲解清楚，很专业");
		rate(form, R.id.rtb_rating_service, 4);
		rate(form, R.id.rtb_rating_technology, 3);
		rate(form, R.id.rtb_rating_answer, 5);
		form.findViewById(R.id.but_submit_comment).performClick();
		// The bar hiding again marks the submission as done, and only then is the clinic_comment
		// table read.
		StandIn.waitFor(() -> a.ly_go_comment.getVisibility() == View.GONE);
		Map<String, Object> comment = last("clinic_comment");
		assertEquals("讲解清楚，很专业", comment.get("comment_content"));
		// The levels compare as integers 4, 3 and 5, while the clinic_chat fields above compare as
		// strings, following how each table holds them.
		assertEquals(asList(4, 3, 5), asList(comment.get("courtesy_level"), comment.get("technology_level"),
				comment.get("quality_level")));
	}

	/** C38: the menu's first item opens the complaint form, which sends the complaint. */
	@Test
	public void complainsAboutTheClinic() throws Exception {
		TalkClinicActivity a = openConsultation();
		a.iv_talk_clinic_menu.performClick();
		((ListView) a.mMenuPopupWindow.findViewById(R.id.lv_clinic)).performItemClick(null, 0, 0);
		ComplaintPopWindow form = a.mComplaintPopWindow;
		((EditText) form.findViewById(R.id.edt_clince_complaint)).setText("候诊时间太长");
		form.findViewById(R.id.but_submit_complaint).performClick();
		// last returns null until the server has a complaint row, so this waits for the first one.
		StandIn.waitFor(() -> last("clinic_complaint") != null);
		assertEquals("候诊时间太长", last("clinic_complaint").get("complaints_content"));
		// clinic_id 1 comes from the intent extra set in openConsultation.
		assertEquals("1", last("clinic_complaint").get("clinic_id"));
	}
}

/*
 * Robolectric tests of the question-and-answer screens, labelled B1 to B11. Most tests sign in,
 * start a screen through startAddressed and wait for lists to fill. They then check requests
 * received by StandIn, rows written to its tables, and the Intent that the next tap starts.
 * askDentist drives QuickQuestionActivity through department choice and sending to return a
 * running WaitAnswer that several tests reuse. The static helpers at the end unwrap header-wrapped
 * adapters: row counts and indexes refer to data rows, while click takes a ListView position.
 */
package com.norterix.net.microsearchclient.findanswer;

import static com.norterix.net.microsearchclient.hospital.Screens.startAddressed;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.finddoctor.OrderDoctorActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.personalcenter.PersonalCenter;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
	/**
	 * Counts asserted below, such as 16 departments or 4 answered questions, are those of the data
	 * present when each test starts under this rule.
	 */
	@Rule
	public final StandIn standIn = new StandIn();

	/** B1: the departments and the answered questions; a department narrows them; a row opens its replies. */
	@Test
	public void browsesAnsweredQuestionsByDepartment() {
		StandIn.signIn();
		QuickQuestionActivity a = startAddressed(QuickQuestionActivity.class, new Intent().putExtra("question", ""));
		AdapterView<?> grid = a.findViewById(R.id.gv_subject);
		ListView questions = a.findViewById(R.id.question_lv);
		// One condition waits for both the grid and the list, so neither is checked while half
		// filled.
		StandIn.waitFor(() -> grid.getCount() == 16 && rows(questions) == 4);

		click(grid, 0);
		// Choosing the first department sends userSearchAnswers with subject_id 1 and narrows 4
		// rows to 2.
		StandIn.waitFor(() -> rows(questions) == 2);
		assertEquals("1", StandIn.received("userSearchAnswers").get("subject_id"));
		click(questions, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailReplyListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("quest_id"));
		assertEquals("孩子牙齿有黑点是龋齿吗，需要补吗？", next.getStringExtra("message"));
	}

	/** B2: the question goes to WaitAnswer, which submits it and lists the doctors it was sent to. */
	@Test
	public void asksAndWatchesItBeingSent() {
		StandIn.signIn();
		WaitAnswer w = askDentist("种植牙需要多久才能吃东西？");
		ListView sent = w.findViewById(R.id.send_doctorOrhospital_list);
		// The adapter is null until WaitAnswer sets one, hence the null check inside the wait.
		StandIn.waitFor(() -> sent.getAdapter() != null && sent.getAdapter().getCount() == 2);
		// WaitAnswer itself submits the question, and the new qa_question row is the last one in
		// the table.
		assertEquals("0", StandIn.received("submitUserQuestionNew").get("flag"));
		assertTrue(last(StandIn.table("qa_question")).get("question").equals("种植牙需要多久才能吃东西？"));
		StandIn.waitFor(() -> text(w, R.id.tv_number).contains("个医生发送"));
		assertEquals("王建国", text(sent.getAdapter().getView(0, null, sent), R.id.tv_doctor_name));
		// The chat button belongs to a freshly built row view, and its listener still starts the
		// chat with the doctor's is_authen passed on.
		sent.getAdapter().getView(0, null, sent).findViewById(R.id.img_chat).performClick();
		Intent chat = shadowOf(w).getNextStartedActivity();
		assertEquals(ChatWithDoctorActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", chat.getStringExtra("is_authen"));
	}

	/** B2 rules: sending needs a login, a department and more than three characters. */
	@Test
	public void asksOnlyWhenLoggedInWithDepartmentAndEnoughText() {
		QuickQuestionActivity a = startAddressed(QuickQuestionActivity.class, new Intent().putExtra("question", "牙疼"));
		a.findViewById(R.id.rl_send).performClick();
		// Without signIn the send button goes straight to login, before any department or length
		// check.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		StandIn.signIn();
		// A fresh screen is started after signIn, with the same two-character question.
		a = startAddressed(QuickQuestionActivity.class, new Intent().putExtra("question", "牙疼"));
		AdapterView<?> grid = a.findViewById(R.id.gv_subject);
		StandIn.waitFor(() -> grid.getCount() == 16);
		a.findViewById(R.id.rl_send).performClick();
		// With no department chosen, the select_subject toast appears and nothing starts.
		assertEquals(a.getString(R.string.select_subject), ShadowToast.getTextOfLatestToast());
		click(grid, 0);
		// With a department chosen, the two-character text (not more than three characters) brings
		// up the refusal dialog instead of WaitAnswer.
		a.findViewById(R.id.rl_send).performClick();
		Dialog tooShort = ShadowDialog.getLatestDialog();
		assertTrue(text(tooShort.findViewById(R.id.refuze_tv)).contains("牙齿种植"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** B3: a new answer while waiting shows who answered; "view" opens the reply. */
	@Test
	public void toldAboutNewAnswerWhileWaiting() {
		StandIn.signIn();
		WaitAnswer w = askDentist("牙齿松动怎么办？");
		HashMap<String, Object> answer = new HashMap<>();
		answer.put("is_advice", "1");
		answer.put("doctor_name", "王建国");
		answer.put("hospital_name", "北京口腔医院");
		answer.put("reply_content", "建议到医院拍片检查。");
		// The broadcast imitates a new answer arriving. The dialog text is built from
		// hospital_name and doctor_name of the answer map.
		w.sendBroadcast(new Intent("action_doc_new_answer").putExtra("doc_new_answer", answer)
				.putExtra("message", "牙齿松动怎么办？").putExtra("quest_id", "6"));
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您的问题已有北京口腔医院的王建国医生抢答", text(d.findViewById(R.id.tvv)));
		// The yes button passes the answer on as a ReplyDetail, so replyContent survives the
		// conversion.
		d.findViewById(R.id.yes_btn).performClick();
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals(MyRefeExtraActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("建议到医院拍片检查。", ((ReplyDetail) next.getParcelableExtra("detail")).replyContent);
	}

	/** B4: earlier questions sharing words with mine, the shared word marked; a row opens its replies. */
	@Test
	public void seesEarlierRelatedQuestions() {
		StandIn.signIn();
		WaitAnswer w = askDentist("牙齿种植后多久能刷牙？");
		// The button starts OldAnswerList, and that started Intent is used to build the screen.
		w.findViewById(R.id.old_ans_bnt).performClick();
		OldAnswerList old = startAddressed(OldAnswerList.class, shadowOf(w).getNextStartedActivity());
		ListView list = old.findViewById(R.id.ans_lv11);
		StandIn.waitFor(() -> rows(list) == 2);
		assertEquals("孩子牙齿有黑点是龋齿吗，需要补吗？", text(row(list, 0), R.id.ans_tv2));
		// keyWord reads adapter index 1, while click below takes a ListView position.
		assertEquals("牙齿种植", keyWord(list, 1));
		click(list, 2);
		assertEquals("1", shadowOf(old).getNextStartedActivity().getStringExtra("quest_id"));
	}

	/** B5: the replies to a question, doctor or hospital; opening one marks it read and hands on its answerer. */
	@Test
	public void readsRepliesToOneQuestion() {
		StandIn.signIn();
		DetailReplyListActivity a = startAddressed(DetailReplyListActivity.class, new Intent().putExtra("message", "牙齿种植一般要多少钱，疼不疼？")
				.putExtra("quest_id", "1").putExtra("user_name", "小雨").putExtra("type", "1"));
		ListView list = a.findViewById(R.id.ans_lv);
		StandIn.waitFor(() -> rows(list) == 2);
		assertEquals("王建国", text(row(list, 0), R.id.hos_name));
		assertEquals("广州华美医疗美容医院", text(row(list, 1), R.id.hos_name));
		assertEquals("小雨", text(a, R.id.hos_name));
		// Row 0 is drawn from adapter index 0 with its own hos_name, while the screen header shows
		// the asker's user_name.
		list.performItemClick(list.getChildAt(0), 0, 0); // the question's header opens nothing
		assertNull(shadowOf(a).getNextStartedActivity());

		// ListView position 2 is adapter index 1, because the question header takes position 0.
		list.performItemClick(row(list, 1), 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("13900000005", next.getStringExtra("account"));
		// Marking the reply read happens asynchronously, so the qa_reply row is polled.
		StandIn.waitFor(() -> "1".equals(StandIn.table("qa_reply").get(1).get("is_read")));
	}

	/** B6: one reply with its question; consult opens the chat with the answerer, the head his page. */
	@Test
	public void readsOneReplyAndContactsAnswerer() {
		StandIn.signIn();
		ReplyDetail d = new ReplyDetail();
		d.isAdvice = "1";
		d.doctorName = "王建国";
		d.replyContent = "基本不疼。";
		// The ReplyDetail is built directly, so only the fields set here reach the screen.
		MyRefeExtraActivity a = startAddressed(MyRefeExtraActivity.class, new Intent().putExtra("detail", d)
				.putExtra("message", "种植牙疼吗？").putExtra("account", "13900000001"));
		assertEquals("种植牙疼吗？", text(a, R.id.tooth_to_message_tv));
		assertEquals("基本不疼。", text(a, R.id.tooth_from_message_tv));
		assertEquals("王建国", text(a, R.id.tv_tooth_name));
		a.findViewById(R.id.btn).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatWithDoctorActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13900000001", chat.getStringExtra("account"));
		a.findViewById(R.id.tooth_doctor_head_iv).performClick();
		assertEquals(DoctorInformationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** B7: my questions of a department; a new one is stored and WaitAnswer is opened with its id. */
	@Test
	public void asksForDepartmentAndListsQuestions() {
		StandIn.signIn();
		AnswerActivity a = startAddressed(AnswerActivity.class, new Intent().putExtra("message", "0").putExtra("subject_id", "1"));
		ListView list = a.findViewById(R.id.question_lv);
		StandIn.waitFor(() -> rows(list) == 2);
		type(a, R.id.ask_doc_et, "牙齿矫正要戴多久牙套？");
		a.findViewById(R.id.first_seach_btn).performClick();
		// peek waits without consuming the Intent, so getNextStartedActivity can still read it
		// next.
		StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WaitAnswer.class.getName(), next.getComponent().getClassName());
		// The question_id passed on must be the one of the row just stored.
		assertEquals(last(StandIn.table("qa_question")).get("question_id"), next.getStringExtra("question_id"));
		a.findViewById(R.id.answer_lr_btn).performClick();
		assertEquals(PersonalCenter.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** B8: the doctors' replies to a question; opening one records the one-tap pay and shows it. */
	@Test
	public void listsRepliesWithOneTapPay() {
		StandIn.signIn();
		AnswerList a = startAddressed(AnswerList.class, new Intent().putExtra("question_id", "1").putExtra("subject_id", "1"));
		ListView list = a.findViewById(R.id.ans_lv);
		StandIn.waitFor(() -> rows(list) == 2);
		assertEquals("种植牙价格因材料不同在几千到上万元，手术在局麻下进行，基本不疼。", text(row(list, 0), R.id.doc_ans));
		// The screen starts at once, while the qa_reply_check row is written later, hence the wait
		// after the check.
		click(list, 1);
		assertEquals(MyRefeExtraActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		StandIn.waitFor(() -> StandIn.table("qa_reply_check").size() == 1);
		assertEquals("1", StandIn.table("qa_reply_check").get(0).get("doc_id"));
	}

	/** B9: a project's free, hottest and searched topics; a topic opens its detail. */
	@Test
	public void listsProjectTopicsAndSearches() {
		StandIn.signIn();
		ItemsActivity a = startAddressed(ItemsActivity.class, new Intent().putExtra("item_id", "1"));
		StandIn.waitFor(() -> rows(a.findViewById(R.id.vsun_lv)) == 2);
		// The hottest tab fills its own list, separate from the free list vsun_lv.
		a.findViewById(R.id.hotest).performClick();
		ListView hot = a.findViewById(R.id.hotest_lv);
		StandIn.waitFor(() -> rows(hot) == 3);
		assertEquals("牙齿矫正的最佳年龄", text(row(hot, 0), R.id.question_tv));
		type(a, R.id.ask_et, "洗牙");
		a.findViewById(R.id.seach_bt).performClick();
		ListView found = a.findViewById(R.id.searchest_lv);
		StandIn.waitFor(() -> rows(found) == 1);
		// The single search result opens its topic detail with s_id 3.
		click(found, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExessiveActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("s_id"));
	}

	/** B10: a topic with its pictures (a view is counted); ask or book its doctor. */
	@Test
	public void readsTopicAndContactsDoctor() {
		StandIn.signIn();
		// The extra key quesiton is spelled as the screen reads it.
		ExessiveActivity a = startAddressed(ExessiveActivity.class, new Intent().putExtra("quesiton", "种植牙能用多久？")
				.putExtra("content", "可以使用二十年以上。").putExtra("doctor_name", "王建国").putExtra("is_authen", "1")
				.putExtra("doctor_id", "1").putExtra("is_admin", "0").putExtra("s_id", "1").putExtra("is_pay", "0").putExtra("item_id", "1"));
		ListView pics = a.findViewById(R.id.pic_lv);
		StandIn.waitFor(() -> rows(pics) == 2);
		// Opening the topic is counted, and the first qa_topic row must then hold 13.
		assertEquals("13", StandIn.table("qa_topic").get(0).get("total_num"));
		assertEquals("种植牙能用多久？", text(a, R.id.ques_tv));
		assertEquals(View.VISIBLE, a.findViewById(R.id.is_auth_tv).getVisibility());
		a.findViewById(R.id.ask_btn).performClick();
		// docId is a long, so the doctor_id extra 1 arrives as 1L.
		assertEquals(1L, ((ReplyDetail) shadowOf(a).getNextStartedActivity().getParcelableExtra("detail")).docId);
		a.findViewById(R.id.tv_yy).performClick();
		Intent book = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDoctorActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("1", book.getStringExtra("doc_id"));
	}

	/** B11: the answers of one tag; a doctor's head opens his page, a hospital's does not. */
	@Test
	public void readsAnswersOfOneTag() {
		// No signIn: this screen is checked as a guest.
		ToothActivity a = startAddressed(ToothActivity.class, new Intent().putExtra("num", "1"));
		ListView list = a.findViewById(R.id.lv_tooth);
		StandIn.waitFor(() -> rows(list) == 2);
		View doctor = row(list, 0);
		assertEquals("智齿反复发炎或位置不正时建议拔除。", text(doctor, R.id.tooth_from_message_tv));
		// The hospital row is clicked first, so the null check sees no earlier start.
		row(list, 1).findViewById(R.id.tooth_doctor_head_iv).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		doctor.findViewById(R.id.tooth_doctor_head_iv).performClick();
		assertEquals(DoctorInformationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** An expired session sends the free-consultation screen to the login and closes it. */
	@Test
	public void expiredSessionSendsToLogin() {
		StandIn.signIn();
		// Replacing the saved tokens after signIn is what makes the screens below find the session
		// invalid.
		FDSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "CalreTo", "tokens", "expired");
		QuickQuestionActivity a = startAddressed(QuickQuestionActivity.class, new Intent().putExtra("question", ""));
		// The screen closes itself, starts LoginActivity and shows the relogin toast.
		StandIn.waitFor(a::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(a.getString(R.string.relogin), ShadowToast.getTextOfLatestToast());

		Bundle question = new Bundle();
		question.putString("subject_id", "1");
		question.putString("message", "牙齿松动怎么办？");
		// WaitAnswer started straight from a bundle with subject_id and message goes the same way.
		WaitAnswer w = startAddressed(WaitAnswer.class, new Intent().putExtra("bundle", question));
		StandIn.waitFor(w::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Waits for the 16 departments, picks the first and sends the question. It then checks that
	 * the bundle carries the question unchanged and builds WaitAnswer from that same Intent.
	 */
	static WaitAnswer askDentist(String question) {
		QuickQuestionActivity a = startAddressed(QuickQuestionActivity.class, new Intent().putExtra("question", question));
		AdapterView<?> grid = a.findViewById(R.id.gv_subject);
		StandIn.waitFor(() -> grid.getCount() == 16);
		click(grid, 0);
		a.findViewById(R.id.rl_send).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		Bundle b = next.getBundleExtra("bundle");
		assertEquals(question, b.getString("message"));
		// get() returns the instance before any lifecycle call, so total is set before setup runs
		// onCreate.
		ActivityController<WaitAnswer> waiting = Robolectric.buildActivity(WaitAnswer.class, next);
		waiting.get().total = 5000; // its 30 s sending animation runs in 5 s, so that it ends within the test
		return waiting.setup().get();
	}

	private static String keyWord(ListView list, int index) {
		// The adapter index excludes headers, and each item is a map holding key_word.
		return ((Map<?, ?>) adapter(list).getItem(index)).get("key_word").toString();
	}

	public static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// A ListView with headers wraps its adapter, so unwrapping makes counts and indexes cover
		// data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	public static int rows(ListView list) {
		// Returns -1 while no adapter is set, so a wait such as rows == 2 stays false until the
		// list is filled.
		return list.getAdapter() == null ? -1 : adapter(list).getCount();
	}

	public static View row(ListView list, int index) {
		// Builds a new view from the adapter with no convertView, not the child shown on screen.
		// Its listeners are still those the adapter sets.
		return adapter(list).getView(index, null, list);
	}

	public static void click(AdapterView<?> list, int position) {
		// Passes no view, and the position doubles as the id. The position includes headers.
		list.performItemClick(null, position, position);
	}

	public static Map<String, Object> last(java.util.List<Map<String, Object>> rows) {
		// An empty list makes get(-1) throw IndexOutOfBoundsException.
		return rows.get(rows.size() - 1);
	}

	/**
	 * Sets the text directly, without key events.
	 */
	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}
}

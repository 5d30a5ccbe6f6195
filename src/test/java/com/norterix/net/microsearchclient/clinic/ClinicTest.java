/*
 * Robolectric tests for the clinic screens: filtering the list by city and department popups,
 * following and unfollowing, unread replies, search and questions, the consultation tabs, the
 * detail page and comments. Each test signs in with StandIn.signIn, starts a screen, and polls
 * with StandIn.waitFor because every list fills asynchronously. The three helpers read the latest
 * popup's list, the parameters last reported for an endpoint, and the clinic_attention table from
 * StandIn.
 */
package com.norterix.net.microsearchclient.clinic;

import static com.norterix.net.microsearchclient.hospital.Screens.start;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static com.norterix.net.microsearchclient.hospital.Screens.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.clinic.talk.TalkClinicActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.StandIn;

/**
 * Runs under Robolectric, and each test builds its own StandIn rule instance.
 */
@RunWith(RobolectricTestRunner.class)
public class ClinicTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * Re-reads the latest popup on every call, so after a click opens a second-level list, the
	 * next call returns that list.
	 */
	private static ListView popupList(int id) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) pop.getContentView().findViewById(id);
	}

	/**
	 * Returns null when nothing has been reported for the endpoint yet, so it can be polled inside
	 * waitFor before the request is made.
	 */
	private static String sent(String endpoint, String key) {
		Map<String, String> params = StandIn.received(endpoint);
		return params == null ? null : params.get(key);
	}

	/**
	 * A clinic counts as followed only when a clinic_attention row has user_id "1" and the
	 * matching clinic_id, both compared as strings.
	 */
	private static boolean follows(String clinicId) {
		for (Map<String, Object> row : StandIn.table("clinic_attention")) {
			if ("1".equals(row.get("user_id")) && clinicId.equals(row.get("clinic_id"))) {
				return true;
			}
		}
		return false;
	}

	/** C30: the city popup (province, then city) and the department popup (first, then second level) filter the list. */
	@Test
	public void browsesClinicsByCityAndDepartment() {
		StandIn.signIn();
		ClinicMainActivity a = start(ClinicMainActivity.class);
		ListView list = (ListView) a.findViewById(R.id.xlv);
		StandIn.waitFor(() -> texts(list, R.id.name).size() == 3);

		a.findViewById(R.id.rl_city).performClick();
		popupList(R.id.lv).performItemClick(null, 2, 0); // 上海
		popupList(R.id.lv2).performItemClick(null, 1, 0); // 上海 (0 is 不限)
		StandIn.waitFor(() -> texts(list, R.id.name).equals(asList("明眸眼科诊所")));
		assertEquals("上海", text(a, R.id.tv_city));

		a.findViewById(R.id.rl_city).performClick();
		popupList(R.id.lv).performItemClick(null, 1, 0); // 北京市
		popupList(R.id.lv2).performItemClick(null, 1, 0);
		StandIn.waitFor(() -> texts(list, R.id.name).equals(asList("微笑口腔诊所", "齐整正畸诊所")));

		a.findViewById(R.id.rl_subject).performClick();
		// The department popup loads its entries asynchronously, so the test waits for three
		// entries before clicking one, and waits again for the second level.
		StandIn.waitFor(() -> popupList(R.id.lv).getAdapter().getCount() == 3);
		popupList(R.id.lv).performItemClick(null, 1, 0); // 口腔科
		StandIn.waitFor(() -> popupList(R.id.lv2).getAdapter().getCount() == 2);
		popupList(R.id.lv2).performItemClick(null, 1, 0); // 正畸科
		StandIn.waitFor(() -> texts(list, R.id.name).equals(asList("齐整正畸诊所")));
		assertEquals("正畸科", text(a, R.id.tv_subject));
		assertEquals("110100", StandIn.received("get_clinic_list").get("region_id"));
	}

	/** C31: follow a clinic from its row in the list, stop following it from its detail page. */
	@Test
	public void followsFromListAndUnfollowsFromDetail() {
		StandIn.signIn();
		ClinicMainActivity a = start(ClinicMainActivity.class);
		ListView list = (ListView) a.findViewById(R.id.xlv);
		StandIn.waitFor(() -> texts(list, R.id.name).size() == 3);
		// The list wraps its adapter with headers, so rows are taken from the wrapped adapter,
		// where index 2 is the third clinic with no header offset.
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		rows.getWrappedAdapter().getView(2, null, list).findViewById(R.id.attention).performClick(); // 齐整正畸诊所
		StandIn.waitFor(() -> follows("3"));
		// Waits until the row's own data map shows is_attention "1", not just until the table
		// changed.
		StandIn.waitFor(() -> "1".equals(((Map<?, ?>) rows.getWrappedAdapter().getItem(2)).get("is_attention")));

		ClinicDetailActivity d = start(ClinicDetailActivity.class, "clinic_id", "3");
		StandIn.waitFor(() -> "齐整正畸诊所".equals(text(d, R.id.tv_name)));
		d.findViewById(R.id.attention_state).performClick();
		StandIn.waitFor(() -> !follows("3"));
		// Unfollowing from the detail page sends type "0".
		assertEquals("0", StandIn.received("user_attention_clinic").get("type"));
	}

	/** C32: a clinic's unread reply shows above the list; its popup row opens the consultation. */
	@Test
	public void showsNewRepliesAndOpensTheConsultation() {
		StandIn.signIn();
		ClinicMainActivity a = start(ClinicMainActivity.class);
		StandIn.waitFor(() -> "微笑口腔诊所回复了您的问题".equals(text(a, R.id.tv_message)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.red_clinic).getVisibility());
		assertEquals("1", StandIn.received("get_advisory_record_list").get("is_new_msg"));

		a.findViewById(R.id.ll_message).performClick();
		ListView replies = popupList(R.id.listview);
		StandIn.waitFor(() -> texts(replies, R.id.content).equals(asList("刷牙时牙龈出血怎么办？")));
		replies.performItemClick(null, 1, 0);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(TalkClinicActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", chat.getStringExtra("clinic_question_id"));
		// The consultation opened from a reply carries isAtten as true.
		assertTrue(chat.getBooleanExtra("isAtten", false));
	}

	/** C33: a keyword search lists the matching clinic; asking it a question starts a consultation. */
	@Test
	public void searchesAndAsksAClinic() {
		StandIn.signIn();
		SearchClinicActivity a = start(SearchClinicActivity.class);
		EditText word = (EditText) a.findViewById(R.id.et_message);
		word.setText("正畸");
		// Sending IME_ACTION_SEARCH to the field starts the keyword search without a button.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = (ListView) a.findViewById(R.id.search_bar_list);
		StandIn.waitFor(() -> texts(list, R.id.name).equals(asList("齐整正畸诊所")));
		list.performItemClick(null, 1, 0);
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals("3", ask.getStringExtra("clinic_id"));

		LeaveMessageActivity m = Robolectric.buildActivity(LeaveMessageActivity.class, ask).setup().get();
		((EditText) m.findViewById(R.id.et_question)).setText("牙齿不齐能矫正吗？");
		m.findViewById(R.id.btn_send).performClick();
		// peekNextStartedActivity does not consume the intent, so the next line can still take it.
		StandIn.waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent chat = shadowOf(m).getNextStartedActivity();
		assertEquals(TalkClinicActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("2", chat.getStringExtra("clinic_question_id"));
		assertEquals("齐整正畸诊所", chat.getStringExtra("clinic_name"));
		// The new question is the table's second row, after the row at index 0.
		assertEquals("牙齿不齐能矫正吗？", StandIn.table("clinic_question").get(1).get("question_content"));
	}

	/** C34: the three tabs list my consultations, the clinics I asked and the clinics I follow. */
	@Test
	public void listsMyConsultationsAskedAndFollowedClinics() {
		StandIn.signIn();
		ClinicConsultMainActivity a = start(ClinicConsultMainActivity.class);
		StandIn.waitFor(() -> texts((ListView) a.findViewById(R.id.record_list), R.id.content)
				.equals(asList("可能是牙龈炎，建议来诊所洁牙检查。")));

		a.findViewById(R.id.clinic_list).performClick();
		// Each tab requests get_clinic_list with its own type, "2" for asked clinics and "3" for
		// followed ones, and the wait checks both the request and the rows.
		StandIn.waitFor(() -> "2".equals(sent("get_clinic_list", "type"))
				&& texts((ListView) a.findViewById(R.id.consult_list), R.id.name).equals(asList("微笑口腔诊所")));
		a.findViewById(R.id.my_attention).performClick();
		StandIn.waitFor(() -> "3".equals(sent("get_clinic_list", "type"))
				&& texts((ListView) a.findViewById(R.id.consult_list), R.id.name).equals(asList("微笑口腔诊所")));
	}

	/** C35: the detail page shows the clinic, its scores, doctors, pictures and latest comments. */
	@Test
	public void showsClinicDetail() {
		StandIn.signIn();
		ClinicDetailActivity a = start(ClinicDetailActivity.class, "clinic_id", "1");
		StandIn.waitFor(() -> "微笑口腔诊所".equals(text(a, R.id.tv_name)));
		assertEquals("北京市朝阳区建国路88号", text(a, R.id.tv_address));
		assertEquals("5.0分", text(a, R.id.tv_score_server));
		assertEquals("全部评论(1)", text(a, R.id.tv_comment));
		// The horizontal list's first child holds one view per doctor.
		ViewGroup doctors = (ViewGroup) ((ViewGroup) a.findViewById(R.id.hlistview)).getChildAt(0);
		assertEquals(2, doctors.getChildCount());
		assertEquals("王医生", ((TextView) doctors.getChildAt(0).findViewById(R.id.doc_name)).getText().toString());
		assertEquals(asList("医生很耐心"), texts((ListView) a.findViewById(R.id.lv), R.id.tv_content));

		a.findViewById(R.id.tv_comment).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(ClinicCommentActivty.class.getName(), comments.getComponent().getClassName());
		assertEquals("1", comments.getStringExtra("comment_count"));
	}

	/** C39: all comments of a clinic with the average scores. */
	@Test
	public void listsClinicComments() {
		StandIn.signIn();
		// Seconds since the epoch, 14 × 3600 = 50400 seconds after the seeded time.
		long afternoon = 1695000000L + 14 * 3600; // 14 hours after the seeded time
		StandIn.table("clinic_comment").get(0).put("comment_time", String.valueOf(afternoon));
		ClinicCommentActivty a = start(ClinicCommentActivty.class, "clinic_id", "1", "comment_count", "1");
		ListView list = (ListView) a.findViewById(R.id.lv);
		StandIn.waitFor(() -> texts(list, R.id.tv_content).equals(asList("医生很耐心")));
		assertEquals(asList("服务礼貌: 5分"), texts(list, R.id.tv_server));
		// The expected text is formatted with the default locale and time zone, using a pattern
		// with two spaces between date and time. The seconds are multiplied by 1000 because Date
		// takes milliseconds.
		assertEquals(asList(new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(new Date(afternoon * 1000))), texts(list, R.id.tv_time));
		// The average technology score is shown with one decimal and the 分 suffix.
		assertEquals("4.0分", text(a, R.id.tv_score_technology));
		assertEquals("全部评论(1)", text(a, R.id.tv_back_public_title));
	}
}

/*
 * Drives the circle screens under Robolectric against the data held by StandIn. Each test builds
 * an activity and waits until a list adapter holds the expected number of rows. It then compares
 * the texts of chosen views row by row. Last, it clicks a control and checks either the intent
 * started next or the rows StandIn recorded. The signIn method runs before every test, so each
 * test runs signed in. The helpers rows, speechData and follows are shared by the tests, and pick
 * handles the round trip to a contact picker for the lecture application.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.speech.SpeechActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import standin.StandIn;

import static com.norterix.net.microsearchclient.hospital.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 圈子: live lectures (D21), hot circles (D22), my circles (D23), search (D24), lectures (D29), notices (D30). */
@RunWith(RobolectricTestRunner.class)
public class CircleTest {
	/**
	 * JUnit only reads rules from public fields. StandIn serves both as this rule and as the
	 * static entry point the tests call.
	 */
	@Rule
	public final StandIn standIn = new StandIn();

	@Before
	public void signIn() {
		StandIn.signIn();
	}

	/**
	 * setup() runs the activity through create, start, resume and visible. The "intent" extra
	 * chooses the tab, and the tests pass the tab's visible title, such as 正在演讲.
	 */
	private static ChairMainFragmentActivity circles(String tab) {
		return Robolectric.buildActivity(ChairMainFragmentActivity.class,
				new Intent().putExtra("intent", tab)).setup().get();
	}

	/**
	 * A list with header views wraps its adapter in a HeaderViewListAdapter, whose count and
	 * positions include the headers. Unwrapping leaves only the data rows, so one data row counts
	 * as 1 and getView(0) gives that row, not a header.
	 */
	private static ListAdapter rows(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call sees the intent
	 * started after it. The method checks that the intent targets SpeechActivity and returns its
	 * "data" extra as a map.
	 */
	private static Map<?, ?> speechData(Activity from) {
		Intent speech = shadowOf(from).getNextStartedActivity();
		assertEquals(SpeechActivity.class.getName(), speech.getComponent().getClassName());
		return (Map<?, ?>) speech.getSerializableExtra("data");
	}

	/**
	 * Compares values with equals, so the stored ids must be the strings "1" and the group id, not
	 * numbers. Callers expect exactly 1, so a duplicate follow row also fails their assertion.
	 */
	private static int follows(String group) {
		int n = 0;
		for (Map<String, Object> a : StandIn.table("group_attention")) {
			n += a.get("user_id").equals("1") && a.get("vsun_group_id").equals(group) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void liveLectures() {
		ChairMainFragmentActivity a = circles("正在演讲");
		ListView list = a.findViewById(R.id.hot_circle_list);
		StandIn.waitFor(() -> rows(list).getCount() == 1);
		assertEquals(Arrays.asList("糖尿病防治圈"), texts(list, R.id.speech_name));
		assertEquals(Arrays.asList("控糖饮食"), texts(list, R.id.content));
		assertEquals(Arrays.asList("王芳"), texts(list, R.id.chairname));

		// getView with no view to reuse builds a fresh row, and clicking its entry button starts
		// the speech screen for that lecture's room and group.
		rows(list).getView(0, null, list).findViewById(R.id.btn_entry).performClick();
		Map<?, ?> data = speechData(a);
		assertEquals("tnb", data.get("room_name"));
		assertEquals("2", data.get("group_id"));
	}

	@Test
	public void hotCirclesAndFollow() {
		ChairMainFragmentActivity a = circles("最热圈");
		ListView list = a.findViewById(R.id.hot_circle_list);
		StandIn.waitFor(() -> rows(list).getCount() == 4);
		assertEquals(Arrays.asList("口腔健康圈", "糖尿病防治圈", "妈妈育儿圈", "健康交流群"), texts(list, R.id.chating_title));
		assertEquals(Arrays.asList("关注", "关注", "已关注", "已关注"), texts(list, R.id.btn_hot_attention));

		rows(list).getView(0, null, list).findViewById(R.id.btn_hot_attention).performClick();
		// Waits for both the integral record and the relabelled first button, so the follow count
		// below is not read before the follow has completed.
		StandIn.waitFor(() -> StandIn.received("record_integral") != null && "已关注".equals(texts(list, R.id.btn_hot_attention).get(0)));
		assertEquals(1, follows("3"));
		assertEquals("7", StandIn.received("record_integral").get("integral_description_id"));
	}

	@Test
	public void myCircles() {
		ChairMainFragmentActivity a = circles("我的关注");
		ListView managed = a.findViewById(R.id.manage_circle_list);
		ListView followed = a.findViewById(R.id.attention_list);
		StandIn.waitFor(() -> rows(followed).getCount() == 1);
		assertEquals(Arrays.asList("健康交流群"), texts(managed, R.id.circle_name));
		assertEquals(Arrays.asList("聊聊日常保健，互相交流养生经验"), texts(managed, R.id.content));
		assertEquals(Arrays.asList("妈妈育儿圈"), texts(followed, R.id.circle_name));
		assertEquals("(1)", ((TextView) a.findViewById(R.id.tv_attention_num)).getText().toString());

		// performItemClick takes a position in the ListView's own adapter, headers included.
		// Position 1 here is therefore not the unwrapped index that rows() uses.
		followed.performItemClick(followed, 1, 1);
		assertEquals("mmyr", speechData(a).get("room_name"));
	}

	@Test
	public void nothingFollowedShowsRecommendedCircles() {
		// Emptying the follow table before the activity is built makes this tab show the
		// recommended list in rel_my_att.
		StandIn.table("group_attention").clear();
		ChairMainFragmentActivity a = circles("我的关注");
		ListView recommended = a.findViewById(R.id.none_att_list);
		StandIn.waitFor(() -> rows(recommended).getCount() == 3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rel_my_att).getVisibility());
		assertEquals(Arrays.asList("糖尿病防治圈", "口腔健康圈", "妈妈育儿圈"), texts(recommended, R.id.name_group));
		assertEquals(Arrays.asList("正在演讲中", "300人热聊中", "80人热聊中"), texts(recommended, R.id.group_state));

		// The third recommended circle is group 4 in the data. The wait ends once exactly one
		// follow row for user 1 and that group exists.
		rows(recommended).getView(2, null, recommended).findViewById(R.id.group_att).performClick();
		StandIn.waitFor(() -> follows("4") == 1);
	}

	@Test
	public void searchCircles() {
		SearchCircleActivity a = Robolectric.buildActivity(SearchCircleActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_message)).setText("口腔");
		a.findViewById(R.id.btn_search).performClick();
		ListView list = a.findViewById(R.id.hot_circle_list);
		StandIn.waitFor(() -> rows(list).getCount() == 1);
		assertEquals(Arrays.asList("圈号：10003"), texts(list, R.id.group_number));

		// As with the followed list, position 1 counts headers, so it is the ListView position and
		// not the unwrapped row index.
		list.performItemClick(list, 1, 1);
		Map<?, ?> data = speechData(a);
		assertEquals("口腔健康圈", data.get("groupName"));
		assertEquals("kqjk", data.get("room_name"));
	}

	@Test
	public void lecturesOfACircleAndApplying() {
		ChairListActivity list = Robolectric.buildActivity(ChairListActivity.class,
				new Intent().putExtra("vsun_group_id", "1")).setup().get();
		ListView lectures = list.findViewById(R.id.chairlist_details);
		StandIn.waitFor(() -> rows(lectures).getCount() == 1);
		assertEquals(Arrays.asList("控糖饮食"), texts(lectures, R.id.chair_describe));
		assertEquals(Arrays.asList("李明"), texts(lectures, R.id.chair_master_name));

		// The intent that rel_chair started is passed straight to the next builder, so
		// ApplicantChairActivity receives the same extras.
		list.findViewById(R.id.rel_chair).performClick();
		ApplicantChairActivity apply = Robolectric.buildActivity(ApplicantChairActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		apply.findViewById(R.id.add_master).performClick();
		// add_master starts the teacher picker. pick completes it and returns its result, after
		// which the chosen host name shows in tv_name.
		pick(apply, InviteTeacherContactsActivity.class, "王建国");
		assertEquals("王建国", ((TextView) apply.findViewById(R.id.tv_name)).getText().toString());
		((EditText) apply.findViewById(R.id.start_time)).setText("2030年01月01日 10:00");
		((EditText) apply.findViewById(R.id.end_time)).setText("2030年01月01日 11:30");
		((EditText) apply.findViewById(R.id.chair_title)).setText("糖尿病饮食");
		((EditText) apply.findViewById(R.id.chair_intro)).setText("糖尿病人每天吃什么、吃多少、怎么吃，主食、蔬菜、水果、肉蛋奶如何搭配，外出就餐怎样选，节假日怎样避免血糖波动。");
		apply.findViewById(R.id.checkbox_agree).performClick();
		apply.findViewById(R.id.btn_submit).performClick(); // no lecturer yet: nothing is sent
		StandIn.settle();
		assertNull(StandIn.received("applyLectures"));

		GridView lecturers = apply.findViewById(R.id.expand_gridview);
		// The first cell of the lecturer grid opens the friend picker. Once a lecturer is chosen,
		// the same submit goes through and the screen finishes.
		lecturers.getChildAt(0).findViewById(R.id.app_chair_head).performClick();
		pick(apply, InviteFriendContactsActivity.class, "王芳");
		apply.findViewById(R.id.btn_submit).performClick();
		StandIn.waitFor(apply::isFinishing);
		// host_id 1 and user_speech_ids 3 come from the two picks. The new lecture raises the
		// speech_lecture table to four rows.
		Map<String, String> sent = StandIn.received("applyLectures");
		assertEquals("1", sent.get("host_id"));
		assertEquals("1", sent.get("host_source"));
		assertEquals("3", sent.get("user_speech_ids"));
		assertEquals(4, StandIn.table("speech_lecture").size());
	}

	/** Runs the invite screen the applicant started, checks the one named and hands its answer back. */
	private static void pick(Activity applicant, Class<? extends Activity> picker, String name) {
		// Must be called right after the click that started the picker, because it consumes the
		// next started intent and checks that intent's class.
		Intent started = shadowOf(applicant).getNextStartedActivity();
		assertEquals(picker.getName(), started.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(picker, started).setup().get();
		ListView people = p.findViewById(R.id.lv_contacts);
		StandIn.waitFor(() -> people.getAdapter() != null);
		// Keeps the last index whose adapter item equals the name. This compares the item itself
		// with the string, and leaves -1 when nothing matches.
		int at = -1;
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			at = name.equals(people.getAdapter().getItem(i)) ? i : at;
		}
		assertTrue(name, at >= 0);
		// Checks the row as a selection rather than clicking it, then presses OK so the picker
		// sets its result.
		people.setItemChecked(at, true);
		p.findViewById(R.id.btn_ok).performClick();
		// Robolectric does not deliver the result by itself. receiveResult passes the picker's
		// result code and intent to the applicant, matched to the intent that started the picker.
		shadowOf(applicant).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	@Test
	public void lectureNoticesAndFollow() {
		ChairNoticeActivity a = Robolectric.buildActivity(ChairNoticeActivity.class).setup().get();
		ListView list = a.findViewById(R.id.chairnotice_list);
		StandIn.waitFor(() -> rows(list).getCount() == 3);
		assertEquals(Arrays.asList("健康交流群", "口腔健康圈", "糖尿病防治圈"), texts(list, R.id.tv_circle));
		assertEquals(Arrays.asList("已关注", "关注圈", "关注圈"), texts(list, R.id.btn_attention_circle));

		// Following the second notice's circle must add one follow row for group 3 and relabel
		// that row's button in place.
		rows(list).getView(1, null, list).findViewById(R.id.btn_attention_circle).performClick();
		StandIn.waitFor(() -> "已关注".equals(texts(list, R.id.btn_attention_circle).get(1)));
		assertEquals(1, follows("3"));
		// btn_look on the third notice opens the speech screen of that circle's room.
		rows(list).getView(2, null, list).findViewById(R.id.btn_look).performClick();
		assertEquals("tnb", speechData(a).get("room_name"));
	}
}

/*
 * Robolectric tests that walk the circle screens end to end. They build real activities, type into
 * their fields, click their buttons, and then check both screen text and the rows of the StandIn
 * tables. Replies arrive asynchronously, so checks that follow a request are guarded by
 * StandIn.waitFor. When one screen starts another, the test builds the next activity from the
 * intent its shadow recorded. Every test runs after signIn, and circle finds a vsun_group row by
 * id.
 */
package com.norterix.net.calreto.operationcircle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.db.XutilsDB;
import com.norterix.net.microsearchclient.fragment.NewVsunFragment;
import com.norterix.net.microsearchclient.groupchat.entity.GroupMassegeEntity;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.smack.XmppConnection;
import com.norterix.net.microsearchclient.speech.SpeechActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static com.norterix.net.microsearchclient.hospital.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Create a circle (D25), the circle card of a member (D26) and of the admin (D27), the local chat history (D28),
 * a forum page that uploads a file (D37).
 */
@RunWith(RobolectricTestRunner.class)
public class OperationCircleTest {
	@Rule
	public final StandIn standIn = StandIn.withXmpp();

	@Before
	public void signIn() {
		StandIn.signIn();
	}

	/**
	 * Scans the table linearly and returns null when no row has that id. Callers read from the
	 * result directly, so a missing row fails as a NullPointerException.
	 */
	private static Map<String, Object> circle(String id) {
		for (Map<String, Object> g : StandIn.table("vsun_group")) {
			if (id.equals(g.get("vsun_group_id"))) {
				return g;
			}
		}
		return null;
	}

	@Test
	public void createACircle() {
		Application app = RuntimeEnvironment.getApplication();
		// Only the service's onCreate runs; the login is then called on the service object
		// directly.
		ServiceController<XXService> xmpp = Robolectric.buildService(XXService.class, new Intent(app, XXService.class)).create();
		xmpp.get().Login("u_" + StandIn.PHONE, Constant.password);
		StandIn.waitFor(() -> xmpp.get().isAuthenticated());
		try {
			CreateCircleActivity a = Robolectric.buildActivity(CreateCircleActivity.class).setup().get();
			((EditText) a.findViewById(R.id.edt_cicle_name)).setText("高血压互助圈");
			((EditText) a.findViewById(R.id.edt_cicle_introduce)).setText("高血压患者交流用药、饮食和运动经验");
			a.findViewById(R.id.but_sumbit).performClick();
			// Submitting without an avatar is refused with this toast.
			assertEquals("请上传圈头像", ShadowToast.getTextOfLatestToast());

			// Delivers a 30 by 30 bitmap under request code 2 and the "data" extra straight to
			// onActivityResult, after which the submit goes through.
			a.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
			a.findViewById(R.id.but_sumbit).performClick();
			// Waits up to 20000 ms until the screen starts another activity, which it does once
			// the submit succeeds.
			StandIn.waitFor(20000, () -> shadowOf(a).peekNextStartedActivity() != null);
			// The new circle is expected under id "5", with creator "1" and a stored avatar path
			// ending in .jpg.
			Map<String, Object> made = circle("5");
			assertEquals("高血压互助圈", made.get("group_name"));
			assertEquals("1", made.get("user_id"));
			assertTrue(String.valueOf(made.get("head_portrait")).endsWith(".jpg"));

			CreateCircleSuccessActivity done = Robolectric.buildActivity(CreateCircleSuccessActivity.class,
					shadowOf(a).getNextStartedActivity()).setup().get();
			// The success screen fills in its circle number asynchronously, hence the wait; its
			// member grid then holds a single name.
			StandIn.waitFor(() -> "10005".equals(text(done, R.id.tv_circle_number)));
			assertEquals(Arrays.asList("测试用户"), texts((GridView) done.findViewById(R.id.gridview), R.id.tv_name));
			done.findViewById(R.id.but_into_chat).performClick();
			Intent chat = shadowOf(done).getNextStartedActivity();
			assertEquals(SpeechActivity.class.getName(), chat.getComponent().getClassName());
			// The chat intent's room_name must equal the new row's group_jid.
			assertEquals(made.get("group_jid"), ((Map<?, ?>) chat.getSerializableExtra("data")).get("room_name"));
		} finally {
			// The connection comes from a static getter, so it is closed in finally; a failed
			// assertion then cannot leave it open for later tests.
			XmppConnection.getConnection().disconnect();
		}
	}

	@Test
	public void memberCardSetsQuietAndLeaves() {
		CircleCardActivity a = Robolectric.buildActivity(CircleCardActivity.class, new Intent()
				.putExtra("vsun_group_id", "4").putExtra("group_jid", "mmyr").putExtra("speech_identity", "2")).setup().get();
		StandIn.waitFor(() -> "10004".equals(text(a, R.id.tv_circle_number)));
		assertEquals("妈妈育儿圈", text(a, R.id.tv_back_public_title));
		GridView members = a.findViewById(R.id.gridview);
		assertEquals(4, members.getAdapter().getCount());
		// Four grid cells come back: two named and two with empty names.
		assertEquals(Arrays.asList("张伟", "测试用户", "", ""), texts(members, R.id.tv_name));

		((CheckBox) a.findViewById(R.id.cb_check_no_tip)).setChecked(true);
		// The preference key joins "isMsgTip" with the group_jid, here "mmyr", and checking the
		// box stores "0".
		assertEquals("0", FDSharedPreferencesUtil.get(a, "CalreTo", "isMsgTipmmyr"));
		a.findViewById(R.id.but_quit_chat).performClick();
		StandIn.waitFor(a::isFinishing);
		assertTrue(StandIn.table("group_attention").isEmpty());
	}

	@Test
	public void adminCardEditsAndHandsOver() {
		// the home tab is there when the admin card is: it shows the new name after an edit
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// NewVsunFragment is added to a bare FragmentActivity so its hot-circle text can be
		// watched for the rename later.
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, NewVsunFragment.getNewVsunFragment()).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// Waits until the fragment's first hot-circle slot is filled before anything changes.
		StandIn.waitFor(() -> "口腔健康圈".equals(text(main, R.id.tv_hot_circle_content01)));
		circle("1").put("member_count", "999");

		// the owner opens the card from the room's info button
		HashMap<String, Object> data = new HashMap<>();
		data.put("groupName", "健康交流群");
		data.put("group_id", "1");
		data.put("room_name", "20240101120000123");
		data.put("groupAvatarUrl", "");
		SpeechActivity room = Robolectric.buildActivity(SpeechActivity.class, new Intent().putExtra("data", data)).setup().get();
		// Waits until the room sets flag_speech to "2", which the card intent then carries as
		// speech_identity.
		StandIn.waitFor(() -> "2".equals(room.flag_speech));
		room.findViewById(R.id.group_details).performClick();
		Intent opened = shadowOf(room).getNextStartedActivity();
		assertEquals(CircleCardAdminActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("speech_identity"));
		CircleCardAdminActivity card = Robolectric.buildActivity(CircleCardAdminActivity.class, opened).setup().get();
		StandIn.waitFor(() -> "健康交流群".equals(text(card, R.id.tv_back_public_title)));
		assertEquals("转让管理员权利", text(card, R.id.but_assignment_chat));

		card.findViewById(R.id.rl_change_circle_info).performClick();
		Intent edit = shadowOf(card).getNextStartedActivity();
		ChangeCircleActivity change = Robolectric.buildActivity(ChangeCircleActivity.class, edit).setup().get();
		EditText name = change.findViewById(R.id.edt_cicle_name);
		StandIn.waitFor(() -> "健康交流群".equals(name.getText().toString()));
		name.setText("健康生活圈");
		change.findViewById(R.id.but_more).performClick();
		StandIn.waitFor(change::isFinishing);
		// A successful edit finishes with result code 7 and renames the row in the table.
		assertEquals(7, shadowOf(change).getResultCode());
		assertEquals("健康生活圈", circle("1").get("group_name"));
		StandIn.waitFor(() -> "健康生活圈".equals(text(main, R.id.tv_hot_circle_content01)));
		// The edit screen's result is handed to the card manually, after which the card reloads
		// its title.
		shadowOf(card).receiveResult(edit, 7, null);
		StandIn.waitFor(() -> "健康生活圈".equals(text(card, R.id.tv_back_public_title)));

		card.findViewById(R.id.but_assignment_chat).performClick();
		PickContactActivity pick = Robolectric.buildActivity(PickContactActivity.class,
				shadowOf(card).getNextStartedActivity()).setup().get();
		ListView people = pick.findViewById(R.id.lv_contacts);
		StandIn.waitFor(() -> people.getAdapter() != null);
		assertEquals("李明", people.getAdapter().getItem(0));
		// Checking the first candidate and confirming transfers ownership: the pick screen returns
		// ASSIGNMENT_CODE, and the circle's user_id becomes "2".
		people.setItemChecked(0, true);
		pick.findViewById(R.id.btn_ok).performClick();
		StandIn.waitFor(pick::isFinishing);
		assertEquals(CircleCardAdminActivity.ASSIGNMENT_CODE, shadowOf(pick).getResultCode());
		assertEquals("2", circle("1").get("user_id"));
	}

	/**
	 * Saves one chat row of room "tnb" through XutilsDB. add_time is 1700000000000 plus n seconds,
	 * so n = 18 gives 1700000018000, and a larger n is a later message.
	 */
	private static void message(int n, String text) throws Exception {
		GroupMassegeEntity m = new GroupMassegeEntity();
		m.setRoom_name("tnb");
		m.setRoom_id("tnb@conference.vsun");
		m.setMember_id("1");
		m.setSender_id("2");
		m.setSender_name("李明");
		m.setMsg_type("1");
		m.setMessage(text);
		m.setAdd_time(String.valueOf(1700000000000L + n * 1000L));
		XutilsDB.getInstance(RuntimeEnvironment.getApplication()).save(m);
	}

	@Test
	public void searchAndPageTheChatHistory() throws Exception {
		// Twenty messages are saved, and only the eighteenth contains the search term.
		for (int n = 1; n <= 20; n++) {
			message(n, n == 18 ? "今天空腹血糖6.1" : "第" + n + "条");
		}
		FindChatLogActivity find = Robolectric.buildActivity(FindChatLogActivity.class,
				new Intent().putExtra("group_jid", "tnb")).setup().get();
		((EditText) find.findViewById(R.id.sv_content)).setText("血糖");
		find.findViewById(R.id.but_search).performClick();
		ListView found = find.findViewById(R.id.lv_log);
		assertEquals(Arrays.asList("今天空腹血糖6.1"), texts(found, R.id.tv_user_history));

		found.performItemClick(found, 0, 0);
		LogDetailActivity detail = Robolectric.buildActivity(LogDetailActivity.class,
				shadowOf(find).getNextStartedActivity()).setup().get();
		// The asserted counts imply pages of 15 and 5 messages. Messages 16 to 20, with the hit at
		// 18, fill page 2 of 2, and going back shows 1 to 15.
		assertEquals("2", text(detail, R.id.tv_total_page));
		assertEquals("2", text(detail, R.id.tv_curren_page));
		ListView page = detail.findViewById(R.id.lv_log_history);
		assertEquals(5, page.getAdapter().getCount());
		detail.findViewById(R.id.iv_backpage).performClick();
		assertEquals(15, page.getAdapter().getCount());
		assertEquals("第1条", texts(page, R.id.tv_user_history).get(0));
	}

	@Test
	public void forumPageUploadsAPicture() throws Exception {
		String url = "http://127.0.0.1:8866/quanba/index.php/forum/article/category?cate_id=2";
		CircleBarWebActivity a = Robolectric.buildActivity(CircleBarWebActivity.class,
				new Intent().putExtra("cate_url", url)).setup().get();
		WebView page = a.findViewById(R.id.wv_circle_bar);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());

		// A one-slot array lets the lambda store the Uri it receives.
		Uri[] chosen = new Uri[1];
		((UploadWebChomeClient) shadowOf(page).getWebChromeClient()).openFileChooser(v -> chosen[0] = v, "image/*", "");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picture = File.createTempFile("pic", ".jpg");
		// A temporary file returned as the picked data must reach the callback as the same file
		// Uri.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(Uri.fromFile(picture), chosen[0]);
	}
}

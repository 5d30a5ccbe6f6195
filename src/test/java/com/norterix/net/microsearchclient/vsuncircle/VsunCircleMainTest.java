/*
 * Exercises the main friends screen on three tabs, each test starting from the sign-in in @Before.
 * Recent conversations are seeded through BaseApplication before the screen opens; the search box
 * then filters them, and a row click opens a friend chat or a group chat depending on the row. The
 * address-book tab is filtered by name and opens a chat with that friend's data. The posts tab
 * shows a post and sends a like, which is checked both in the review table and in the post's
 * approve line.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.friends.FriendChattingActivity;
import com.norterix.net.microsearchclient.groupchat.activity.GroupChatActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 微寻好友: recent conversations (D12), address book (D13), my posts with likes (D14). */
@RunWith(RobolectricTestRunner.class)
public class VsunCircleMainTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * Set only by open(), which each test calls after any seeding, so the screen reads the seeded
	 * rows when it is created.
	 */
	private VsunCircleMainActivity a;

	@Before
	public void signIn() {
		StandIn.signIn();
	}

	private void open() {
		a = Robolectric.buildActivity(VsunCircleMainActivity.class).setup().get();
	}

	/**
	 * Saves one row as the last message with a friend; a non-null groupId marks a group row, whose
	 * friend_id is the room's full address.
	 */
	private static void conversation(String friendId, String name, String message, String time, String groupId) {
		HashMap<String, Object> row = new HashMap<>();
		row.put("friend_id", friendId);
		row.put("friend_name", name);
		row.put("message", message);
		row.put("msg_type", "1");
		row.put("state", "3");
		row.put("add_time", time);
		row.put("account", "13800000002");
		if (groupId != null) {
			row.put("group_id", groupId);
		}
		BaseApplication.mInstance.saveLastFriendDb(row);
	}

	@Test
	public void recentConversations() {
		conversation("2", "李明", "明天见", "1700000000000", null);
		// The group message is 100000 ms, that is 100 s, newer than the friend's, and it lists
		// above it: child 1 before child 2.
		conversation("20240101120000123@conference.vsun", "健康交流群", "大家好", "1700000100000", "1");
		open();
		ListView lv = a.findViewById(R.id.verification_result_lv);
		StandIn.waitFor(() -> lv.getChildCount() >= 3);
		assertEquals("健康交流群", text(lv.getChildAt(1), R.id.nick_name));
		assertEquals("李明", text(lv.getChildAt(2), R.id.nick_name));

		((EditText) a.findViewById(R.id.et_message)).setText("李");
		// With "李" typed, the adapter drops to three entries and 李明 sits at child 1; clearing the
		// box later restores four.
		StandIn.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("李明", text(lv.getChildAt(1), R.id.nick_name));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(FriendChattingActivity.class.getName(), chat.getComponent().getClassName());
		// The chat receives the whole conversation row as a serializable map under "friend".
		assertEquals("2", ((Map<?, ?>) chat.getSerializableExtra("friend")).get("friend_id"));

		((EditText) a.findViewById(R.id.et_message)).setText("");
		StandIn.waitFor(() -> lv.getAdapter().getCount() == 4);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent group = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupChatActivity.class.getName(), group.getComponent().getClassName());
		Map<?, ?> data = (Map<?, ?>) group.getSerializableExtra("data");
		assertEquals("20240101120000123", data.get("room_id"));
		assertEquals("1", data.get("group_id"));
		assertEquals("健康交流群", data.get("groupName"));
	}

	@Test
	public void addressBook() {
		open();
		a.findViewById(R.id.rb_address_book).performClick();
		StandIn.waitFor(() -> a.findViewById(R.id.list) != null && ((ListView) a.findViewById(R.id.list)).getChildCount() == 2);
		ListView lv = a.findViewById(R.id.list);
		assertEquals("李明", text(lv.getChildAt(0), R.id.name));
		// The header shows the initial L above 李明 because the list is grouped by letter.
		assertEquals("L", text(lv.getChildAt(0), R.id.header));
		assertEquals("王芳", text(lv.getChildAt(1), R.id.name));
		StandIn.settle(); // the address book loads twice (created, resumed): the search filters the second

		((EditText) a.findViewById(R.id.et_message)).setText("王");
		StandIn.waitFor(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent chat = shadowOf(a).getNextStartedActivity();
		Map<?, ?> friend = (Map<?, ?>) chat.getSerializableExtra("friend");
		assertEquals("3", friend.get("friend_id"));
		// A friend opened from the address book carries the phone number in the map as well as the
		// id.
		assertEquals("13800000003", friend.get("phone"));
	}

	@Test
	public void myPostsAndLike() {
		open();
		a.findViewById(R.id.rb_new_situation).performClick();
		StandIn.waitFor(() -> a.findViewById(R.id.content_view) != null
				&& ((ListView) a.findViewById(R.id.content_view)).getChildCount() == 1);
		// user_name shows the signed-in user's name above their posts.
		assertEquals("测试用户", ((TextView) a.findViewById(R.id.user_name)).getText().toString());
		ListView lv = a.findViewById(R.id.content_view);
		View post = lv.getChildAt(0);
		assertEquals("多喝水，早睡觉", text(post, R.id.content_txt));

		post.findViewById(R.id.review_btn).performClick();
		View menu = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.like).performClick();
		// The like adds a second review row with review_content "approve"; the post's approve line
		// then names the signed-in user, once the reload is done.
		StandIn.waitFor(() -> StandIn.table("review").size() == 2);
		assertEquals("approve", StandIn.table("review").get(1).get("review_content"));
		StandIn.waitFor(() -> text(lv.getChildAt(0), R.id.tv_approve).contains("测试用户"));
	}
}

/*
 * Robolectric tests for four friend screens, run with the StandIn rule and signed in before each
 * test. Each test builds one activity, waits for its data to arrive, and then checks what is
 * shown, the next screen started, or the rows left in the tables that StandIn.table exposes. The
 * tests treat the signed-in user as id "1".
 */
package com.norterix.net.microsearchclient.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.db.FriendChatDBUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old friend screens: friend list (D4), local conversations (D9), friend profile (D10), stranger profile (D11). */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest {
	@Rule
	public final StandIn standIn = new StandIn();

	@Before
	public void signIn() {
		StandIn.signIn();
	}

	/**
	 * Reads the text of view id in the list's laid-out child number child, so the index counts any
	 * header row; row 0 is never checked here and friend rows start at 1.
	 */
	private static String name(ListView lv, int child, int id) {
		return ((TextView) lv.getChildAt(child).findViewById(id)).getText().toString();
	}

	/**
	 * Checks only one direction of the friendship: a row in the "friend" table with user_id a and
	 * friend_id b.
	 */
	private static boolean friends(String a, String b) {
		for (Map<String, Object> f : StandIn.table("friend")) {
			if (a.equals(f.get("user_id")) && b.equals(f.get("friend_id"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void friendListSearchDeleteAndChat() {
		MyFriendListActivity a = Robolectric.buildActivity(MyFriendListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.friends_lv);
		// The list loads asynchronously, so the test polls until all four children are laid out
		// before reading them.
		StandIn.waitFor(() -> lv.getChildCount() == 4);
		assertEquals("李明", name(lv, 1, R.id.nickname_number_txt));
		assertEquals("王芳", name(lv, 2, R.id.nickname_number_txt));

		((SearchView) a.findViewById(R.id.search_sv)).setQuery("王", true);
		StandIn.waitFor(() -> lv.getChildCount() == 3);
		assertEquals("王芳", name(lv, 1, R.id.nickname_number_txt));
		((SearchView) a.findViewById(R.id.search_sv)).setQuery("赵", true);
		// A query that matches no friend gives this toast instead of a list.
		StandIn.waitFor(() -> "未搜到该用户".equals(ShadowToast.getTextOfLatestToast()));

		// The test expects the failed search to leave the previous result in place, so child 1 is
		// still the one match for the earlier query, friend "3".
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(FriendChattingActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen gets the whole friend row as a serialized Map under "friend".
		assertEquals("3", ((Map<?, ?>) chat.getSerializableExtra("friend")).get("friend_id"));

		// The listener is called directly because a long click is what opens the delete dialog,
		// and the positive button confirms it.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both conditions are needed: the delete request reached the server, and the list reloaded
		// from 4 children to 3 with the next friend moved up to child 1.
		StandIn.waitFor(() -> StandIn.received("user_delete_friend") != null && lv.getChildCount() == 3
				&& "李明".equals(name(lv, 1, R.id.nickname_number_txt))); // the list reloaded after the delete
		assertFalse(friends("1", "3"));
	}

	@Test
	public void localConversations() {
		HashMap<String, Object> msg = new HashMap<>();
		msg.put("user_id", "1");
		msg.put("friend_id", "2");
		msg.put("friend_name", "李明");
		msg.put("message", "明天见");
		msg.put("msg_type", "1");
		msg.put("state", "1");
		msg.put("add_time", "1700000000000");
		// The message is stored in the local chat database before the screen starts, so the
		// conversation list has exactly one row to show.
		FriendChatDBUtil.getInstance(BaseApplication.mInstance).addMessage(msg);
		FriendMsgListActivity a = Robolectric.buildActivity(FriendMsgListActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.msg_lv);
		StandIn.waitFor(() -> lv.getChildCount() == 1);
		assertEquals("李明", name(lv, 0, R.id.nick_name));
		assertEquals("明天见", name(lv, 0, R.id.content));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals("2", ((Map<?, ?>) chat.getSerializableExtra("friend")).get("friend_id"));
	}

	@Test
	public void friendProfileAndDelete() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		list.add(new HashMap<>());
		// The profile screen is given the friend's id plus a position and a list of friends. The
		// test later reads only the result code it returns, not the list.
		Friend_Info_Activity a = Robolectric.buildActivity(Friend_Info_Activity.class, new Intent()
				.putExtra("to_user_id", "2").putExtra("position", 1).putExtra("friends", list)).setup().get();
		TextView name = a.findViewById(R.id.nickname_txt);
		StandIn.waitFor(() -> "李明".equals(name.getText().toString()));
		assertEquals("北京市朝阳区", ((TextView) a.findViewById(R.id.region_name_txt)).getText().toString());
		a.findViewById(R.id.friend_add_tv).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the confirmed delete the screen sets result code 1, which is how its caller learns
		// the friend is gone.
		StandIn.waitFor(() -> StandIn.received("user_delete_friend") != null && shadowOf(a).getResultCode() == 1);
		assertFalse(friends("1", "2"));
	}

	@Test
	public void strangerProfileLeadsToRequest() {
		// When has_add is "0", the button on this profile leads to the request screen, which
		// receives the user's id as to_user_id.
		Add_Friend_Info_Activity a = Robolectric.buildActivity(Add_Friend_Info_Activity.class, new Intent()
				.putExtra("friend_id", "4").putExtra("has_add", "0")).setup().get();
		TextView name = a.findViewById(R.id.nickname_txt);
		StandIn.waitFor(() -> "张伟".equals(name.getText().toString()));
		a.findViewById(R.id.friend_add_tv).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RequestValidateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("to_user_id"));
		assertTrue(next.hasExtra("has_add"));
	}
}

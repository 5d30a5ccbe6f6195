/*
 * Robolectric tests for the friend-request screens, each one signed in through the StandIn rule.
 * Each test drives one activity: searching by a partial phone number, sending a request with a
 * message, or accepting a pending request. Each then checks the server request received, the rows
 * of the friend_request or friend table, or the next screen's extras.
 */
package com.norterix.net.microsearchclient.friends;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Friend requests: find a user (D5), send a request (D6), answer one (D7). */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
	@Rule
	public final StandIn standIn = new StandIn();

	@Before
	public void signIn() {
		StandIn.signIn();
	}

	@Test
	public void sendRequest() {
		RequestValidateActivity a = Robolectric.buildActivity(RequestValidateActivity.class, new Intent()
				.putExtra("to_user_id", "4").putExtra("has_add", "0").putExtra("user_name", "张伟")).setup().get();
		((EditText) a.findViewById(R.id.validate_content_et)).setText("我是测试用户");
		a.findViewById(R.id.validate_btn).performClick();
		// Waits until the "addUserFriends" request arrives and the screen finishes after sending
		// it.
		StandIn.waitFor(() -> StandIn.received("addUserFriends") != null && a.isFinishing());
		// Index 1 is the new request; index 0 is a row that was already in the table.
		Map<String, Object> row = StandIn.table("friend_request").get(1);
		assertEquals("1", row.get("from_user_id"));
		assertEquals("4", row.get("to_user_id"));
		assertEquals("我是测试用户", row.get("message"));
	}

	@Test
	public void acceptRequest() {
		RequestMsgActivity a = Robolectric.buildActivity(RequestMsgActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.verification_result_lv);
		// The pending requests load asynchronously; the row checked is child 1.
		StandIn.waitFor(() -> lv.getAdapter().getCount() > 2);
		android.view.View row = lv.getChildAt(1);
		assertEquals("张伟", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
		row.findViewById(R.id.yes).performClick();
		StandIn.waitFor(() -> StandIn.received("user_is_add_friend") != null);
		// The same row view is checked again after the accept, so the flag text updates in place
		// rather than through a reload. A friend row from user 1 to user 4 must also exist.
		assertEquals("已同意", ((TextView) row.findViewById(R.id.flag_tv)).getText().toString());
		assertNotNull(StandIn.table("friend").stream().filter(f -> "1".equals(f.get("user_id")) && "4".equals(f.get("friend_id")))
				.findFirst().orElse(null));
	}

	@Test
	public void findUserByPhone() {
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		((EditText) a.findViewById(R.id.validate_content_et)).setText("1380000000");
		a.findViewById(R.id.validate_btn).performClick();
		ListView lv = a.findViewById(R.id.search_result_lv);
		StandIn.waitFor(() -> lv.getAdapter().getCount() == 5);
		assertEquals("张伟", ((TextView) lv.getChildAt(3).findViewById(R.id.name_tv)).getText().toString());
		lv.performItemClick(lv.getChildAt(3), 3, 3);
		Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(RequestValidateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("to_user_id"));
		// A user found by search reaches the request screen with has_add "0".
		assertEquals("0", next.getStringExtra("has_add"));
	}
}

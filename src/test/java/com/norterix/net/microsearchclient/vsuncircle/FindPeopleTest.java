/*
 * Drives two friend-finding screens after the sign-in in @Before. The keyword test waits for the
 * first list of five, searches for "李", checks the message sent in the userSeekFriend request and
 * the three-row result, then opens the friend-request screen from the second row. The city-and-sex
 * test goes through the city picker by hand: it builds the picker from the intent the screen
 * started for a result and feeds the picker's result back. It then picks a sex from the dialog
 * sheet and checks the extras passed to the result list and that list's rows.
 */
package com.norterix.net.microsearchclient.vsuncircle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.friends.RequestValidateActivity;
import com.norterix.net.microsearchclient.vsuncircle.selectcity.ActivitySelectCity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Find people to add by keyword (D15) and strangers by city and sex (D16). */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleTest {
	@Rule
	public final StandIn standIn = new StandIn();

	@Before
	public void signIn() {
		StandIn.signIn();
	}

	/**
	 * Reads the tv_name label of the list's child view at the given index, so it only sees rows
	 * that are currently laid out.
	 */
	private static String name(ListView lv, int child) {
		return ((TextView) lv.getChildAt(child).findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void findByKeyword() {
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.xlv);
		StandIn.waitFor(() -> lv.getAdapter().getCount() == 5);
		((EditText) a.findViewById(R.id.et_message)).setText("李");
		a.findViewById(R.id.btn_search).performClick();
		StandIn.waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("李", StandIn.received("userSeekFriend").get("message"));
		assertEquals("李明", name(lv, 1));
		// Clicks position 1 with id 1, the row whose name was just checked; the started intent
		// carries that row's to_user_id and has_add values.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RequestValidateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("to_user_id"));
		assertEquals("1", next.getStringExtra("has_add"));
	}

	@Test
	public void findStrangersByCityAndSex() {
		AddFriendsConditionActivity a = Robolectric.buildActivity(AddFriendsConditionActivity.class).setup().get();
		a.findViewById(R.id.rl_address).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ActivitySelectCity.class.getName(), pick.intent.getComponent().getClassName());
		ActivitySelectCity cities = Robolectric.buildActivity(ActivitySelectCity.class, pick.intent).setup().get();
		ListView lv = cities.findViewById(R.id.lv_city);
		// Scans the adapter for the item equal to "上海"; the index stays -1 if none matches, and a
		// later duplicate would win.
		int shanghai = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if ("上海".equals(lv.getAdapter().getItem(i))) {
				shanghai = i;
			}
		}
		lv.performItemClick(null, shanghai, shanghai);
		// 99 is the result code the picker sets on a city click; the same code goes back through
		// receiveResult, so the screen's result handler sees exactly what the picker returned.
		assertEquals(99, shadowOf(cities).getResultCode());
		shadowOf(a).receiveResult(pick.intent, 99, shadowOf(cities).getResultIntent());
		assertEquals("上海", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());

		a.findViewById(R.id.rl_sex).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		ViewGroup items = sheet.findViewById(R.id.lLayout_content);
		// Child 2 of the sheet's item container is the entry that sets the sex to 女, as the next
		// assertion checks.
		items.getChildAt(2).performClick();
		assertEquals("女", ((TextView) a.findViewById(R.id.tv_sex)).getText().toString());

		a.findViewById(R.id.tv_find).performClick();
		Intent list = shadowOf(a).getNextStartedActivity();
		// The chosen city reaches the list as its code, 310100 for 上海, not as its name, while the
		// sex is passed as its text.
		assertEquals("310100", list.getStringExtra("cityid"));
		assertEquals("女", list.getStringExtra("sex"));
		AddFriendsListActivity found = Robolectric.buildActivity(AddFriendsListActivity.class, list).setup().get();
		ListView people = found.findViewById(R.id.xlv);
		StandIn.waitFor(() -> people.getAdapter().getCount() == 3);
		assertEquals("王芳", name(people, 1));
	}
}

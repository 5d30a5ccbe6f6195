/*
 * Exercises the group details screen for group "1" against StandIn's tables. Before each test, the
 * setup signs in, opens the screen and waits until the header shows two members, so every click
 * sees loaded details. The tests rename and dissolve the group, try to dissolve one the server
 * lacks, and add a member through the contact picker. members() recounts group 1's rows in
 * vsun_group_member after the screen's requests.
 */
package com.norterix.net.microsearchclient.group.chat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.norterix.net.microsearchclient.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import standin.StandIn;

import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Group details (D19): members, rename, add a member, dissolve. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * Set in open() before every test, so each test starts from a freshly loaded screen.
	 */
	private ChatRoomDetailsActivity a;

	@Before
	public void open() {
		StandIn.signIn();
		a = Robolectric.buildActivity(ChatRoomDetailsActivity.class, new Intent().putExtra("groupId", "1")).setup().get();
		// Waiting on the exact header text guarantees the details request has finished before the
		// test reads names or taps.
		StandIn.waitFor(() -> "全部群成员（2）".equals(text(a, R.id.members_number)));
	}

	private static long members() {
		// Matches the group id as the string "1". A row holding a numeric 1 would not be counted.
		return StandIn.table("vsun_group_member").stream().filter(m -> "1".equals(m.get("vsun_group_id"))).count();
	}

	@Test
	public void renameAndDissolve() {
		assertEquals("健康交流群", text(a, R.id.group_name));
		assertEquals("解散群", text(a, R.id.btn_exit_grp));

		a.findViewById(R.id.rl_change_group_name).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_name)).setText("控糖交流群");
		// The rename is sent from the dialog's positive button, and the title changes only after
		// the reply arrives.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> "控糖交流群".equals(text(a, R.id.group_name)));

		a.findViewById(R.id.btn_exit_grp).performClick();
		// The deletion request having gone out is the cue that the group row and all of its
		// members must be gone from the tables.
		StandIn.waitFor(() -> StandIn.received("deleteVsunGroup") != null);
		for (Map<String, Object> g : StandIn.table("vsun_group")) {
			assertEquals(false, "控糖交流群".equals(g.get("group_name")));
		}
		assertEquals(0, members());
	}

	@Test
	public void exitWithoutTheDetails() {
		// Group "99" has no details, and the screen opened in open() stays untouched.
		ChatRoomDetailsActivity b = Robolectric.buildActivity(ChatRoomDetailsActivity.class, new Intent().putExtra("groupId", "99")).setup().get();
		StandIn.settle(); // a group the server no longer has: no details, so nobody may dissolve or leave it
		b.findViewById(R.id.btn_exit_grp).performClick();
		// Settling again after the click lets any request the tap triggered go out before both are
		// asserted absent.
		StandIn.settle();
		assertNull(StandIn.received("deleteVsunGroup"));
		assertNull(StandIn.received("quitVsunGroup"));
	}

	@Test
	public void addMember() {
		GridView grid = a.findViewById(R.id.gridview);
		// the members, then the "+" and "−" cells
		assertEquals(4, grid.getAdapter().getCount());
		// With two members the grid holds 4 cells, so child 2 is the "+" cell, and its pick intent
		// must carry the group id.
		grid.getChildAt(2).findViewById(R.id.button_avatar).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals("1", pick.getStringExtra("groupId"));

		GroupPickContactsActivity p = Robolectric.buildActivity(GroupPickContactsActivity.class, pick).setup().get();
		ListView lv = p.findViewById(R.id.lv_contacts);
		// The contact list fills asynchronously; the null check keeps the condition from throwing
		// before the adapter is set.
		StandIn.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("王芳", lv.getAdapter().getItem(1));
		// Selecting position 1 (王芳) and confirming adds her: 2 members become 3.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		((Button) p.findViewById(R.id.btn_ok)).performClick();
		// The confirm reply starts ChatRoomDetailsActivity; peeking keeps that intent for the
		// check below.
		StandIn.waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		assertEquals(3, members());
		Intent back = shadowOf(p).getNextStartedActivity();
		assertEquals(ChatRoomDetailsActivity.class.getName(), back.getComponent().getClassName());
		// No kick request went out, so the "−" path was not taken by the add.
		assertNull(StandIn.received("kickVsunGroup"));
	}
}

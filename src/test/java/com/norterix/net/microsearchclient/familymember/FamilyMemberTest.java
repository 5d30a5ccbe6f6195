/*
 * Exercises the family member list, the add form and the details screen, checking results in the
 * server's family_member table. managesFamilyMembers runs one list through add, edit and delete in
 * sequence. Each screen it opens is built from the intent the list started, so each step depends
 * on the one before. refusesADuplicateName checks that the server's refusal keeps the form open
 * and leaves the table at its two seeded rows.
 */
package com.norterix.net.microsearchclient.familymember;

import static com.norterix.net.microsearchclient.hospital.Screens.startAddressed;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FamilyMemberTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** A16: the list from the server; add a member; open one, edit and save it; swipe-delete one. */
	@Test
	public void managesFamilyMembers() {
		StandIn.signIn();
		FamilyMemberActivity list = startAddressed(FamilyMemberActivity.class, new Intent());
		ListView lv = list.findViewById(R.id.xlv_family_member_list);
		// The server starts with two members, and rows 0 and 1 are read through fresh views from
		// the adapter.
		StandIn.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("妈妈", text(lv.getAdapter().getView(0, null, lv), R.id.tv_nick_name));
		assertEquals("2012-06-01", text(lv.getAdapter().getView(1, null, lv), R.id.tv_birthday));

		list.findViewById(R.id.btn_add_family_member).performClick();
		// The add screen is built from the intent the add button started, so it receives whatever
		// extras the list passes.
		AddFamilyMemberActivity add = startAddressed(AddFamilyMemberActivity.class, shadowOf(list).getNextStartedActivity());
		fill(add, R.id.et_nickname, "爸爸");
		fill(add, R.id.et_name, "李建国");
		// The birthday is set as plain unpadded text, 1960-3-5, directly on the field.
		fill(add, R.id.tv_birthday, "1960-3-5");
		add.findViewById(R.id.tv_send).performClick();
		StandIn.waitFor(add::isFinishing);
		Map<String, Object> added = last(StandIn.table("family_member"));
		assertEquals("李建国", added.get("name"));
		// The test never sets a sex, yet the stored row holds 男, the value the form sends when
		// none is chosen.
		assertEquals("男", added.get("sex"));

		// Row 0 opens the first member, whose name field shows 王芳 and cannot be edited.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		FamilyMemberDetailsActivity details = startAddressed(FamilyMemberDetailsActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("王芳", text(details.getWindow().getDecorView(), R.id.et_name));
		assertFalse(details.findViewById(R.id.et_name).isEnabled());
		// Send is clicked twice, once before the weight is filled and once after, and the screen
		// finishes only after the second click.
		details.findViewById(R.id.tv_send).performClick();
		fill(details, R.id.et_weightt, "58");
		details.findViewById(R.id.tv_send).performClick();
		StandIn.waitFor(details::isFinishing);
		// The edited member is row 0 of the server table, the same one opened from list row 0.
		assertEquals("58", StandIn.table("family_member").get(0).get("weight"));
		// The stored birthday is shown zero-padded, as 1965-03-08.
		assertEquals("1965-03-08", text(details.getWindow().getDecorView(), R.id.tv_birthday));

		// The delete control is reached by child position inside a fresh row view from getView,
		// not by clicking a row on screen.
		ViewGroup row = (ViewGroup) lv.getAdapter().getView(1, null, lv);
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		StandIn.waitFor(() -> lv.getAdapter().getCount() == 1);
		// The list drops to one row while the server table holds two. The earlier add made three
		// rows, and deleting member 2 removed one.
		assertEquals(2, StandIn.table("family_member").size());
		assertEquals("2", StandIn.received("deleteFamilyMember").get("family_member_id"));
	}

	/** A16 rule: a second member of the same name is refused by the server and the form stays. */
	@Test
	public void refusesADuplicateName() {
		StandIn.signIn();
		AddFamilyMemberActivity add = startAddressed(AddFamilyMemberActivity.class, new Intent().putExtra("family_member_id", ""));
		fill(add, R.id.et_nickname, "姐姐");
		fill(add, R.id.et_name, "王芳");
		fill(add, R.id.tv_birthday, "1990-1-1");
		add.findViewById(R.id.tv_send).performClick();
		// 王芳 is already a member, so the server's refusal shows up as this toast.
		StandIn.waitFor(() -> "您添加的名字重复".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		// Two rows, as seeded, shows that nothing was written.
		assertEquals(2, StandIn.table("family_member").size());
	}

	/**
	 * The cast to TextView covers EditText fields as well, since EditText extends TextView.
	 */
	private static void fill(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Unlike the helper in TalkClinicTest, this one throws IndexOutOfBoundsException on an empty
	 * list instead of returning null.
	 */
	private static Map<String, Object> last(List<Map<String, Object>> rows) {
		return rows.get(rows.size() - 1);
	}
}

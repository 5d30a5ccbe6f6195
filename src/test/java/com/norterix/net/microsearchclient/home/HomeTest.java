/*
 * Robolectric tests of the Home activity and of GuidefragmentFour, which are driven directly. The
 * Home test picks a department, which stores it in the CalreTo prefs and loads the star doctors
 * and hospitals. It then checks the screens that their items and the drawer rows start. The guide
 * test hosts the fragment in a plain FragmentActivity, then checks the login request it sends and
 * the start of Home.
 */
package com.norterix.net.microsearchclient.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.guide.GuidefragmentFour;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandIn;

/** The legacy home (A31) and the guide page that logs in and opens it (A31b); nothing in the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * Runs the main looper's pending tasks; a committed fragment transaction needs this before its
	 * views exist.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Keeps only the simple class name: ".home.Home" and a full dotted name both reduce to what
	 * follows the last dot, such as "Home".
	 */
	private static String shortName(Intent i) {
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void homeChoosesADepartmentShowsStarsAndOpensItsMenus() {
		// Home is started with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIn.signIn();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		// first run: the department chooser
		assertEquals(View.VISIBLE, home.findViewById(R.id.ly_float).getVisibility());
		// Choosing the first department hides the chooser and stores items_id "1". The ad request
		// then carries subject_id "1".
		home.findViewById(R.id.item1).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.ly_float).getVisibility());
		assertEquals("1", FDSharedPreferencesUtil.get(home, "CalreTo", "items_id"));
		StandIn.waitFor(() -> "1".equals(StandIn.received("hospital_ad").get("subject_id")));

		GridView doctors = (GridView) home.findViewById(R.id.first_star_doctor_gv);
		GridView hospitals = (GridView) home.findViewById(R.id.first_str_show);
		StandIn.waitFor(() -> doctors.getAdapter().getCount() == 6 && hospitals.getAdapter().getCount() == 4);
		View first = doctors.getAdapter().getView(0, null, doctors);
		assertEquals("张医生", ((TextView) first.findViewById(R.id.first_star_doc_good_tv)).getText().toString());
		// A null view is enough here, because the item click only needs the position.
		doctors.performItemClick(null, 0, 0);
		assertEquals("DoctorInformationActivity", shortName(shadowOf(home).getNextStartedActivity()));
		hospitals.performItemClick(null, 0, 0);
		assertEquals("1", shadowOf(home).getNextStartedActivity().getStringExtra("hospital_id"));

		// the drawer's rows
		home.findViewById(R.id.center_weixun).performClick();
		assertEquals("TeamActivity", shortName(shadowOf(home).getNextStartedActivity()));
		home.findViewById(R.id.iv_findanswer).performClick();
		Intent answers = shadowOf(home).getNextStartedActivity();
		assertEquals("OldAnswerList", shortName(answers));
		assertEquals("1", answers.getStringExtra("subject_id"));
	}

	@Test
	public void guidePageLogsInWithTheStoredAccountAndOpensTheHome() {
		StandIn.signIn();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GuidefragmentFour()).commit();
		idle();
		// Tapping the guide image logs in with the stored phone, stores member_ids "1", starts
		// Home and finishes the host.
		host.findViewById(R.id.iv).performClick();
		StandIn.waitFor(() -> host.isFinishing());
		assertEquals(StandIn.PHONE, StandIn.received("member_login").get("phone"));
		assertEquals("Home", shortName(shadowOf(host).getNextStartedActivity()));
		assertEquals("1", FDSharedPreferencesUtil.get(host, "CalreTo", "member_ids"));
	}
}

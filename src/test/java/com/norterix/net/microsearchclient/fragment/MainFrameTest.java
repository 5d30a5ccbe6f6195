/*
 * Robolectric tests for the main frame and the message fragment. They cover tab switching; the
 * home, services, mall, discover and me pages; the banner's web session; login to the chat server
 * through a bound XXService; and the badge dots kept in shared preferences. Most tests open the
 * frame through frame(), which keeps its controller in host so that closeHost can pause, stop and
 * destroy it after each test. Clicks go through click(), which idles the main looper so posted
 * work has run before the checks. started() drains the screens an activity launched, so each check
 * sees only new ones. Badge tests seed the per-phone red_msg_* preferences before signing in and
 * opening a screen.
 */
package com.norterix.net.microsearchclient.fragment;

import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.service.XXService;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandIn;

/**
 * The main frame and its five tabs (A3 A4 A5 A7 A8 A9 A10), and the message centre fragment (A32),
 * started as the launcher path starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFrameTest {
	/**
	 * The rule is built through StandIn.withXmpp rather than the plain constructor, and the
	 * chat-server test waits on isAuthenticated against it.
	 */
	@Rule
	public final StandIn standIn = StandIn.withXmpp();

	/**
	 * Holds the controller of whichever activity the test opened, so it can be shut down
	 * afterwards; it is null when a test has already destroyed it.
	 */
	private ActivityController<? extends FragmentActivity> host;

	/** The frame keeps its tab buttons and home fragment in static fields until it is destroyed. */
	@After
	public void closeHost() {
		// A test that closes the host itself sets it to null, so it is not destroyed twice.
		if (host != null) {
			host.pause().stop().destroy();
		}
	}

	private NewMainFragmentActivity frame() {
		// setup() runs create, start and resume; the controller is kept so later steps can drive
		// pause, stop, recreate and destroy.
		ActivityController<NewMainFragmentActivity> c = Robolectric.buildActivity(NewMainFragmentActivity.class).setup();
		host = c;
		return c.get();
	}

	private static void idle() {
		// Runs every message queued on the main looper, so clicks and broadcasts handled by posted
		// work take effect before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(FragmentActivity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The class names of the screens started since the last call, in order. */
	private static List<String> started(FragmentActivity a) {
		List<String> out = new ArrayList<>();
		// Intents are taken one at a time until none remain, and each is put at the front of the
		// list; this turns Robolectric's newest-first order into launch order. The package is
		// stripped from each name, so .ui.LoginActivity becomes LoginActivity.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
			out.add(0, i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		return out;
	}

	@Test
	public void frameSwitchesTabsMarksClinicRepliesAndStaysOnBack() {
		NewMainFragmentActivity main = frame();
		// The home fragment is tagged "vsun" and is the one shown first.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("vsun").isVisible());
		// The unread-clinic broadcast sets the static red_clinic flag and shows the tab dot once
		// the looper has run.
		main.sendBroadcast(new Intent("new_message_clinic_unread"));
		idle();
		assertTrue(BaseApplication.red_clinic);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_red).getVisibility());

		click(main, R.id.tab_five);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("me").isVisible());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("vsun").isHidden());

		main.onBackPressed();
		// Back sends the app to the home screen with a CATEGORY_HOME intent instead of finishing
		// the frame.
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());

		// back from the background, the download and tab-dot receivers are each registered once
		host.pause().stop().start().resume();
		// The download receiver is counted by identity and the tab-dot receiver by type; after the
		// second resume each must be registered exactly once.
		int download = 0, ui = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			download += w.broadcastReceiver == main.updateReceiver ? 1 : 0;
			ui += w.broadcastReceiver instanceof NewMainFragmentActivity.UpdateMainUiReceiver ? 1 : 0;
		}
		assertEquals(List.of(1, 1), List.of(download, ui));

		// After recreation the frame keeps the state of the last chosen tab, five, so the home
		// fragment is still hidden.
		host.recreate();
		assertTrue(host.get().getSupportFragmentManager().findFragmentByTag("vsun").isHidden());
	}

	@Test
	public void signedInFrameLogsInToTheChatServer() {
		StandIn.signIn();
		Application app = RuntimeEnvironment.getApplication();
		XXService service = Robolectric.buildService(XXService.class).create().get();
		// The service is created directly, and its binder is registered for the intent the frame
		// binds with, the account URI as data, so bindService connects to this instance.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, XXService.class).setData(Uri.parse(Constant.account)), new ComponentName(app, XXService.class),
				service.onBind(null));
		frame();
		// The wait is raised to 20000 ms and holds until the frame's static service field is this
		// instance and the service reports authenticated.
		StandIn.waitFor(20000, () -> NewMainFragmentActivity.mXxService == service && service.isAuthenticated());
		// back from the background the frame holds one binding, and it lets it go when it closes
		host.pause().stop().start().resume();
		// A single connection after the second resume shows that rebinding added none.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		host.pause().stop().destroy();
		// host is cleared because the frame is already destroyed, so closeHost skips it.
		host = null;
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void homeTabShowsTalksCirclesAndTips() {
		NewMainFragmentActivity main = frame();
		// The first talk filled in marks the index reply as loaded; signed out, the request
		// carries an empty user_id.
		StandIn.waitFor(() -> "糖尿病防治圈".equals(text(main, R.id.tv_speechting_content01)));
		assertEquals("", StandIn.received("vsunIndex").get("user_id"));
		// the hottest circles: most members first
		assertEquals("口腔健康圈", text(main, R.id.tv_hot_circle_content01));
		assertEquals("糖尿病防治圈", text(main, R.id.tv_hot_circle_content02));
		// Signed out, the login prompt shows and the followed-content block is GONE.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_please_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_my_atten_content).getVisibility());
		// The circle bar holds one child per circle_bar_post row.
		assertEquals(StandIn.table("circle_bar_post").size(), ((ViewGroup) main.findViewById(R.id.ll_circlebar)).getChildCount());

		ListView tips = (ListView) main.findViewById(R.id.lv_health_knowledge);
		// Exactly one tip is listed; it opens with the article's link as url and fromIndex set to
		// true.
		assertEquals(1, tips.getAdapter().getCount());
		tips.performItemClick(null, 0, 0);
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(StandIn.table("wechat_article").get(0).get("link"), article.getStringExtra("url"));
		assertTrue(article.getBooleanExtra("fromIndex", false));

		// Signed out, the hot-circle row leads to LoginActivity.
		click(main, R.id.rl_hot_circle);
		assertEquals(List.of("LoginActivity"), started(main));
	}

	@Test
	public void bannerOpensWithTheWebSessionOfTheSignedInUser() {
		StandIn.signIn();
		NewMainFragmentActivity main = frame();
		View pager = main.findViewById(R.id.fragment_view_pager);
		// The banner pager has no adapter until the ad data arrives.
		StandIn.waitFor(() -> ((android.support.v4.view.ViewPager) pager).getAdapter() != null);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart, both with downTime t, make a tap on the
		// current page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

		Intent banner = shadowOf(main).getNextStartedActivity();
		Map<String, Object> ad = StandIn.table("home_ad").get(0);
		assertEquals(ad.get("index_url"), banner.getStringExtra("url"));
		assertEquals(ad.get("index_title"), banner.getStringExtra("title"));
		// The session row must belong to user 1, and the cookie for the host root must carry that
		// row's PHPSESSID.
		Map<String, Object> session = StandIn.table("web_session").get(0);
		assertEquals("1", session.get("user_id"));
		String cookies = android.webkit.CookieManager.getInstance().getCookie("http://" + Constant.HOST + "/");
		assertTrue(cookies, cookies.contains("PHPSESSID=" + session.get("PHPSESSID")));
	}

	@Test
	public void medicalServicesMenuOpensItsScreens() {
		NewMainFragmentActivity main = frame();
		click(main, R.id.tab_second);
		// Drains whatever the tab switch started, so only the menu's launches are compared.
		started(main);
		// The entries are clicked in this order; signed out, the registration entry leads to
		// LoginActivity.
		for (int id : new int[] {R.id.ll_find02, R.id.ll_find03, R.id.ll_find04, R.id.ll_senility_assessment, R.id.ll_registration}) {
			click(main, id);
		}
		assertEquals(List.of("DoctorMainActivity", "HospitalMainActivity", "CloudMedicineActivity",
				"SenilityAssessmentActivity", "LoginActivity"), started(main));
	}

	@Test
	public void mallHomeShowsCategoriesPromotionsAndRecommendations() {
		NewMainFragmentActivity main = frame();
		click(main, R.id.tab_third);
		ViewGroup categories = (ViewGroup) main.findViewById(R.id.ll_shop_category);
		// Two categories mean the mall_index reply has been bound; region_id is sent empty here.
		StandIn.waitFor(() -> categories.getChildCount() == 2);
		assertEquals("", StandIn.received("mall_index").get("region_id"));
		// sorted by sort_no
		assertEquals("口腔", ((TextView) categories.getChildAt(0).findViewById(R.id.tv_shop_category)).getText().toString());
		ViewGroup promotions = (ViewGroup) main.findViewById(R.id.ll_sales_promotion);
		assertEquals(3, promotions.getChildCount());
		ListView recommended = (ListView) main.findViewById(R.id.xlv_recommend);
		assertEquals(2, recommended.getAdapter().getCount());

		categories.getChildAt(0).performClick();
		assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("product_category_id"));
		// Position 1 in the recommended list carries product_id "2".
		recommended.performItemClick(null, 1, 1);
		assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("product_id"));
		promotions.getChildAt(1).performClick();
		assertEquals(List.of("IntegralPointActivity"), started(main));
	}

	@Test
	public void discoverMenuClearsTheCircleBadge() {
		// The badge key is per phone number, and it is saved before sign-in and frame creation so
		// the discover tab reads it when it is built.
		FDSharedPreferencesUtil.save(BaseApplication.mInstance, "red_msg_friendmsg" + StandIn.PHONE, "red", "1");
		StandIn.signIn();
		NewMainFragmentActivity main = frame();
		click(main, R.id.tab_fourth);
		assertEquals(View.VISIBLE, main.findViewById(R.id.red_Msg_microcircle_vsun).getVisibility());
		click(main, R.id.ll_find03);
		// Opening the circle has stored "0" under RED_MICROCIRCLE by the time it is checked.
		click(main, R.id.ll_find01);
		assertEquals(List.of("VsunCircleMainActivity", "FindDrugStoreActivity"), started(main));
		assertEquals("0", FDSharedPreferencesUtil.get(main, BaseApplication.RED_MICROCIRCLE, "red"));
	}

	@Test
	public void meMenuClearsBadgesReplaysTheGuideAndLogsOut() {
		FDSharedPreferencesUtil.save(BaseApplication.mInstance, "red_msg_push_type_msg" + StandIn.PHONE, "red", "1");
		StandIn.signIn();
		NewMainFragmentActivity main = frame();
		click(main, R.id.tab_five);
		assertEquals("测试用户", text(main, R.id.nickname));
		assertEquals(View.VISIBLE, main.findViewById(R.id.red_Msg_notice_vsun).getVisibility());
		// Opening the notices hides the dot and stores "0" under RED_NOTICE.
		click(main, R.id.rl_me_11);
		assertEquals(List.of("MsgActivity"), started(main));
		assertEquals(View.GONE, main.findViewById(R.id.red_Msg_notice_vsun).getVisibility());
		assertEquals("0", FDSharedPreferencesUtil.get(main, BaseApplication.RED_NOTICE, "red"));

		// Replaying the guide returns to the home tab, shows the img_rel overlay and stores
		// guidekey as "true".
		click(main, R.id.rl_me_guide);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("vsun").isVisible());
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_rel).getVisibility());
		assertEquals("true", FDSharedPreferencesUtil.get(main, "guide", "guidekey"));

		click(main, R.id.tab_five);
		// Logout asks for confirmation. The positive button clears LoginSign, sets loging to
		// "false" and empties tokens, and then the me tab shows the signed-out layout.
		click(main, R.id.rl_me_08);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(BaseApplication.LoginSign);
		assertEquals("false", FDSharedPreferencesUtil.get(main, "CalreTo", "loging"));
		assertEquals("", FDSharedPreferencesUtil.get(main, "CalreTo", "tokens"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_unlogined).getVisibility());
	}

	@Test
	public void messageCentreOpensRowsAndClearsTheirBadges() {
		FDSharedPreferencesUtil.save(BaseApplication.mInstance, "red_msg_consultDoctor" + StandIn.PHONE, "red", "1");
		FDSharedPreferencesUtil.save(BaseApplication.mInstance, "red_msg_push_type_c_advice" + StandIn.PHONE, "red", "1");
		StandIn.signIn();
		// The fragment is hosted in a plain FragmentActivity under the content view, and it is
		// kept in host so closeHost destroys it.
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		host = c;
		FragmentActivity a = c.get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commit();
		idle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.red_Msg_doctor_vsun).getVisibility());
		// Both consult rows open ConsultDoctorActivity, the hospital-notice row opens MsgActivity
		// and the test button opens ChairMainFragmentActivity.
		click(a, R.id.ll_consult_doctor);
		click(a, R.id.ll_hospital_notice);
		click(a, R.id.btn_test);
		click(a, R.id.ll_consult_hospital);
		assertEquals(List.of("ConsultDoctorActivity", "MsgActivity", "ChairMainFragmentActivity", "ConsultDoctorActivity"), started(a));
		assertEquals(View.GONE, a.findViewById(R.id.red_Msg_hospital_vsun).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.red_Msg_doctor_vsun).getVisibility());
		assertEquals("0", FDSharedPreferencesUtil.get(a, BaseApplication.RED_DOCTOR, "red"));

		// signed out on another screen: back here, a row sends to the login
		FDSharedPreferencesUtil.save(a, "CalreTo", "loging", "false");
		// A pause and resume let the fragment pick up the changed login flag, after which the
		// doctor row leads to LoginActivity.
		c.pause().resume();
		click(a, R.id.ll_consult_doctor);
		assertEquals(List.of("LoginActivity"), started(a));
	}
}

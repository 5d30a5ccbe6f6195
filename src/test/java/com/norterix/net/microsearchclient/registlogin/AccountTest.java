/*
 * Walks the account screens the way a user reaches them. fromMeTab builds the main frame, waits
 * for its home tab to load as a guest, opens the "me" tab and clicks a row. It then builds the
 * target screen from the intent the frame started. The tests log in with a wrong then a right
 * password, register with an SMS code, reset a password with a mismatched then a matching
 * confirmation, and check the terms page URL. The frame is kept in a field so closeFrame can end
 * it after each test.
 */
package com.norterix.net.microsearchclient.registlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDMD5Util;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.fragment.NewMainFragmentActivity;
import com.norterix.net.microsearchclient.service.HalfHourService;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.norterix.net.microsearchclient.view.LoadFailLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandIn;

/** Log in (A11), register (A12), reset the password (A13) and the terms page (A14b). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * Set only by fromMeTab, and stays null in tests that build their screen directly, which is
	 * why closeFrame checks it.
	 */
	private ActivityController<NewMainFragmentActivity> frame;

	@After
	public void closeFrame() {
		if (frame != null) {
			// Takes the frame through pause, stop and destroy, so its lifecycle ends before the
			// next test builds a new frame.
			frame.pause().stop().destroy();
		}
	}

	/** The screen the "me" tab's row opens, started as the main frame started it. */
	private <T extends Activity> T fromMeTab(int row, Class<T> screen) {
		frame = Robolectric.buildActivity(NewMainFragmentActivity.class).setup();
		NewMainFragmentActivity main = frame.get();
		// The home tab starts loading by itself at setup, so the guest load must finish before the
		// tab switch.
		homeReloadedFor("");
		main.findViewById(R.id.tab_five).performClick();
		// Idling the main looper lets the tab switch complete, so the row clicked next exists in
		// the frame's views.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Checking the started class here makes a wrong row fail at this point, not later as a
		// confusing failure inside the built screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the home tab of the frame shows what the server answered it for member ("" for a guest). */
	private void homeReloadedFor(String member) {
		LoadFailLayout home = frame.get().findViewById(R.id.layout_vsun_loadfail);
		// The request's user_id must match and the layout must have stopped refreshing. A
		// vsunIndex request made for another member, or a reload still in progress, would
		// otherwise let the caller go on too early.
		StandIn.waitFor(() -> StandIn.received("vsunIndex") != null && member.equals(StandIn.received("vsunIndex").get("user_id"))
				&& !home.getIsRefresh());
	}

	/**
	 * Lets the 60 s countdown that a sent SMS code starts run out now, from its last second: its
	 * thread ticks the button each second, and its last tick lands in this test, not a later one.
	 */
	private static void countdownRunsOut(TextView button, Runnable lastSecond) {
		// Waiting for the countdown text first makes sure the countdown has begun before
		// lastSecond shortens it.
		StandIn.waitFor(() -> button.getText().toString().endsWith("秒后重试"));
		lastSecond.run();
		// The button's label returns to the get-code text only after the last tick, which shows
		// the thread has finished.
		StandIn.waitFor(() -> "获取验证码".equals(button.getText().toString()));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void logInWithPhoneAndPassword() {
		LoginActivity login = fromMeTab(R.id.login, LoginActivity.class);
		type(login, R.id.login_account, StandIn.PHONE);
		type(login, R.id.login_pass, "wrong1");
		click(login, R.id.login_login);
		// The error message is looked up from the window's decor view, not the activity's content
		// view, because that is where the sv_msg view is found.
		TextView hud = (TextView) login.getWindow().getDecorView().findViewById(R.id.sv_msg);
		StandIn.waitFor(() -> "密码错误".equals(hud.getText().toString()));
		// A rejected password must leave the static login flag false. The same screen is then
		// reused for the second attempt.
		assertFalse(BaseApplication.LoginSign);

		type(login, R.id.login_pass, StandIn.PASSWORD);
		click(login, R.id.login_login);
		// The test waits both for the screen to finish and for the vsunGroupList request, so the
		// checks below see the completed login.
		StandIn.waitFor(() -> login.isFinishing() && StandIn.received("vsunGroupList") != null);
		assertTrue(BaseApplication.LoginSign);
		// The server receives the MD5 of the password, not the typed text.
		assertEquals(FDMD5Util.getMD5(StandIn.PASSWORD), StandIn.received("member_login").get("pwd"));
		assertEquals("1", BaseApplication.member_id);
		assertEquals("测试用户", FDSharedPreferencesUtil.get(login, "CalreTo", "member_nicknames"));
		assertEquals("true", FDSharedPreferencesUtil.get(login, "CalreTo", "loging"));
		// After a successful login the half-hour service must be started; getNextStartedService
		// returns the earliest started service not yet read.
		assertEquals(HalfHourService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
		// the home tab reloads for the member
		homeReloadedFor("1");
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		String phone = "13900000002";
		RegistActivity regist = fromMeTab(R.id.registe, RegistActivity.class);
		type(regist, R.id.inuput_numbers, phone);
		click(regist, R.id.get_vildate_code);
		// The code is read back from StandIn once the request for it has arrived, as a user would
		// read it from the SMS.
		StandIn.waitFor(() -> StandIn.smsCode(phone) != null);
		type(regist, R.id.inuput_vildate, StandIn.smsCode(phone));
		type(regist, R.id.inuput_password, "abc12345");
		type(regist, R.id.inuput_numbers_ensure, "abc12345");
		click(regist, R.id.login);
		// Registration ends signed in, so the test waits for the login flag as well as for the
		// screen to finish.
		StandIn.waitFor(() -> BaseApplication.LoginSign && regist.isFinishing());

		Map<String, Object> member = null;
		// The new member is found by phone among all member rows. If registration never added the
		// row, member stays null and the next assertion throws a NullPointerException.
		for (Map<String, Object> m : StandIn.table("member")) {
			if (phone.equals(m.get("phone"))) {
				member = m;
			}
		}
		assertEquals(FDMD5Util.getMD5("abc12345"), member.get("pwd"));
		// The static member_id must be the id of the newly added row, which shows the app signed
		// in as the new account.
		assertEquals(member.get("member_id"), BaseApplication.member_id);
		assertEquals(phone, FDSharedPreferencesUtil.get(regist, "CalreTo", "input_num"));
		assertEquals("login", FDSharedPreferencesUtil.get(regist, "CalreTo", "QQSina"));
		homeReloadedFor(BaseApplication.member_id);
		// The countdown started by the code request is still ticking. Setting count_down to 1
		// makes its next tick the last, so it ends within this test.
		countdownRunsOut(regist.findViewById(R.id.get_vildate_code), () -> regist.count_down = 1);
	}

	@Test
	public void resetAForgottenPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.find_password);
		// The reset screen is built from the intent the login screen started for the find-password
		// click.
		FindPassActivity find = Robolectric.buildActivity(FindPassActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		type(find, R.id.find_tell_num, StandIn.PHONE);
		click(find, R.id.find_get_code);
		StandIn.waitFor(() -> StandIn.smsCode(StandIn.PHONE) != null);
		type(find, R.id.find_auth_code, StandIn.smsCode(StandIn.PHONE));
		type(find, R.id.find_pass_new, "newpass1");
		type(find, R.id.find_pass_ensure, "newpass2");
		click(find, R.id.find_pass_submit);
		// The toast is checked right after the click with no waiting, so a mismatched confirmation
		// is rejected on the spot.
		assertEquals("两次输入密码不一样", ShadowToast.getTextOfLatestToast());

		type(find, R.id.find_pass_ensure, "newpass1");
		click(find, R.id.find_pass_submit);
		StandIn.waitFor(() -> find.isFinishing());
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
		// The reset is checked on the first member row, which this test takes to be the account of
		// StandIn.PHONE.
		assertEquals(FDMD5Util.getMD5("newpass1"), StandIn.table("member").get(0).get("pwd"));
		// Same as in the registration test: the countdown started by this screen's code request
		// must end before the test does.
		countdownRunsOut(find.findViewById(R.id.find_get_code), () -> find.count_down = 1);
	}

	@Test
	public void termsPageLoadsFromTheServer() {
		XieYiActivity terms = Robolectric.buildActivity(XieYiActivity.class).setup().get();
		assertEquals("协议条款", ((TextView) terms.findViewById(R.id.tv_back_public_title)).getText().toString());
		WebView web = (WebView) terms.findViewById(R.id.xy_http);
		// Using Constant.HOST keeps the expected URL tied to the host the app is built with.
		assertEquals("http://" + Constant.HOST + "/data/system/service.html", shadowOf(web).getLastLoadedUrl());
	}
}

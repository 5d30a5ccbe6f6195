package com.norterix.net.microsearchclient;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norterix.net.microsearchclient.fragment.NewMainFragmentActivity;
import com.norterix.net.microsearchclient.home.StartActivity;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.service.XXService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command ({@code mvn -B test -Dtest=AppStartRun}), not one of the tests: starts
 * the app from its launcher under Robolectric with the stand-ins, lets the first-run path go on
 * (start screen, guide, main frame and its five tabs, then the seeded user's login from the "me" tab,
 * after which the main frame binds the chat service), and for each screen prints its visible texts
 * and saves a screenshot as target/screens/&lt;n&gt;-&lt;screen&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRun {
	@Rule
	public final StandIn standIn = StandIn.withXmpp();

	/**
	 * Relative to the directory the tests run in.
	 */
	private final File dir = new File("target/screens");
	/**
	 * Numbers the screenshots across all screens, starting at 1.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		// the host's part: the chat service that the screens bind answers their binds
		XXService chat = Robolectric.buildService(XXService.class).create().get();
		// Binds to XXService get this instance's binder, so the main frame's service can be
		// compared with chat below.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class), chat.onBind(null));
		Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, StartActivity.class);
		// At most 8 screens. The run also ends when a screen starts no other.
		for (int n = 0; next != null && n < 8; n++) {
			@SuppressWarnings("unchecked")
			ActivityController<Activity> screen = Robolectric.buildActivity(
					(Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
			Activity activity = screen.get();
			settle(3000);
			show(activity, activity.getClass().getSimpleName());
			if (activity instanceof NewMainFragmentActivity) {
				String[] tabs = { "tab_first", "tab_second", "tab_third", "tab_fourth", "tab_five" };
				// Starts at 1 because the first tab is already shown on entry.
				for (int i = 1; i < tabs.length; i++) {
					activity.findViewById(activity.getResources().getIdentifier(tabs[i], "id", activity.getPackageName()))
							.performClick();
					settle(2000);
					show(activity, activity.getClass().getSimpleName() + "-" + tabs[i]);
				}
				// the new user logs in from the "me" tab; back on the main frame, the frame binds the chat service
				activity.findViewById(R.id.login).performClick();
				// Built from the intent the "me" tab started, so it carries whatever that screen
				// put in.
				Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
				((EditText) login.findViewById(R.id.login_account)).setText(StandIn.PHONE);
				((EditText) login.findViewById(R.id.login_pass)).setText(StandIn.PASSWORD);
				show(login, "LoginActivity");
				login.findViewById(R.id.login_login).performClick();
				// The login screen finishes itself once the login goes through.
				StandIn.waitFor(15000, login::isFinishing);
				// Brings the main frame back through restart and resume, as when returning from
				// the login.
				screen.pause().stop().restart().resume();
				// The static service must be the very instance registered above, and logged in.
				StandIn.waitFor(20000, () -> NewMainFragmentActivity.mXxService == chat && chat.isAuthenticated());
				settle(2000);
				show(activity, activity.getClass().getSimpleName() + "-logged-in");
				System.out.println("== the main frame holds the bound chat service, logged in: " + (NewMainFragmentActivity.mXxService == chat));
				// The run stops at the main frame; the loop's other passes are for the screens
				// before it.
				return;
			}
			final Activity current = activity;
			// peek leaves the intent in the queue, so the next line still gets it.
			StandIn.waitFor(15000, () -> current.isFinishing() || shadowOf(app).peekNextStartedActivity() != null);
			next = shadowOf(app).getNextStartedActivity();
		}
	}

	/** Lets the main looper run, with network answers arriving, for about ms. */
	private static void settle(long ms) {
		// The wait's limit is a second past ms, so it ends when the time is up rather than by
		// timeout; e.g. settle(2000) allows 3000.
		long end = System.currentTimeMillis() + ms;
		StandIn.waitFor(ms + 1000, () -> System.currentTimeMillis() > end);
	}

	private void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen " + (++shot) + ": " + name);
		print(root);
		// createBitmap rejects a width or height of 0, so a view not yet laid out gets a 1x1
		// image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// For example, shot 3 of a screen named X is saved as 3-X.png.
		File file = new File(dir, shot + "-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file.getPath());
	}

	private static void print(View view) {
		// isShown is also false under a hidden parent, so a hidden subtree prints nothing.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				// Trimmed and joined onto one line, so each text is one output line. Blank texts
				// are skipped.
				System.out.println("   " + text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}

package com.norterix.net.microsearchclient;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.net.microsearchclient.fragment.NewMainFragmentActivity;
import com.norterix.net.microsearchclient.home.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command ({@code mvn -B test -Dtest=AppStartRun}), not one of the tests: starts
 * the app from its launcher under Robolectric with the stand-ins, lets the first-run path go on
 * (start screen, guide, main frame and its five tabs), and for each screen prints its visible texts
 * and saves a screenshot as target/screens/&lt;n&gt;-&lt;screen&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartRun {
	@Rule
	public final StandIn standIn = StandIn.withXmpp();

	private final File dir = new File("target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, StartActivity.class);
		for (int n = 0; next != null && n < 8; n++) {
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
					.setup().get();
			settle(3000);
			show(activity, activity.getClass().getSimpleName());
			if (activity instanceof NewMainFragmentActivity) {
				String[] tabs = { "tab_first", "tab_second", "tab_third", "tab_fourth", "tab_five" };
				for (int i = 1; i < tabs.length; i++) {
					activity.findViewById(activity.getResources().getIdentifier(tabs[i], "id", activity.getPackageName()))
							.performClick();
					settle(2000);
					show(activity, activity.getClass().getSimpleName() + "-" + tabs[i]);
				}
				return;
			}
			final Activity current = activity;
			StandIn.waitFor(15000, () -> current.isFinishing() || shadowOf(app).peekNextStartedActivity() != null);
			next = shadowOf(app).getNextStartedActivity();
		}
	}

	/** Lets the main looper run, with network answers arriving, for about ms. */
	private static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		StandIn.waitFor(ms + 1000, () -> System.currentTimeMillis() > end);
	}

	private void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== screen " + (++shot) + ": " + name);
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(dir, shot + "-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file.getPath());
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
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

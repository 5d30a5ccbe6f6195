package com.norterix.net.microsearchclient.hospital;

import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

/** Test helpers shared by the screens' tests: start a screen, read what it and its lists show. */
public final class Screens {
	/**
	 * Only static helpers, so the class is never instantiated.
	 */
	private Screens() {
	}

	public static <T extends Activity> T start(Class<T> screen, Object... extras) {
		// setup() takes the screen through create, start and resume, so its views are bound when
		// it is returned.
		return Robolectric.buildActivity(screen, intent(screen, extras)).setup().get();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts screen with intent addressed to it by class name in the app's package (any other component replaced). */
	public static <T extends Activity> T startAddressed(Class<T> screen, Intent intent) {
		// setClassName replaces any component already set. An intent captured from another screen
		// then starts this one.
		return start(screen, intent.setClassName("com.norterix.net.microsearchclient", screen.getName()));
	}

	/** An Intent with String, long or Serializable extras given as key, value, key, value... */
	public static Intent intent(Class<?> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// Extras must come in key, value pairs. With an odd count, extras[i + 1] throws, and a key
		// that is not a String fails the cast.
		for (int i = 0; i < extras.length; i += 2) {
			Object v = extras[i + 1];
			if (v instanceof Long) {
				// Unboxed so that the long overload is chosen, and getLongExtra reads the value
				// back.
				intent.putExtra((String) extras[i], (long) (Long) v);
			} else if (v instanceof android.os.Parcelable) {
				// Parcelable is tested before Serializable, so a value that is both goes in as
				// Parcelable. A null value, or one of neither type, is skipped without error.
				intent.putExtra((String) extras[i], (android.os.Parcelable) v);
			} else if (v instanceof java.io.Serializable) {
				intent.putExtra((String) extras[i], (java.io.Serializable) v);
			}
		}
		return intent;
	}

	/** The prefs of file CalreTo where the app keeps the located province and city. */
	public static void locate(String province, String city) {
		// The province goes under "loc_city" and the city under "loc_cityName".
		FDSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "CalreTo", "loc_city", province);
		FDSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "CalreTo", "loc_cityName", city);
	}

	/** The rows of a list as its adapter binds them (header and footer rows left out). */
	public static List<View> rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<View> out = new ArrayList<>();
		// A null adapter gives an empty list. Each row is built with no view to recycle, so it is
		// fresh and not attached to the list.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(a.getView(i, null, list));
		}
		return out;
	}

	/** The text of one view in each row. */
	public static List<String> texts(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<>();
		for (View row : rows(list)) {
			out.add(text(row, id));
		}
		return out;
	}

	/** Waits until view id of the list's rows shows names, in order. */
	public static void waitRows(AdapterView<?> list, int id, String... names) {
		StandIn.waitFor(() -> texts(list, id).equals(asList(names)));
	}

	/** The text of view id in an activity. */
	public static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** The text of view id in a row or layout. */
	public static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	/** The text of view id in data row i of a list (past its header rows). */
	public static String text(ListView list, int i, int id) {
		// i counts data rows only. The ListView's adapter puts header rows first, so their count
		// is added.
		return text(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list), id);
	}

	/** The text a TextView shows. */
	public static String text(View v) {
		// Throws if the view is missing or is not a TextView.
		return ((TextView) v).getText().toString();
	}

	/** Taps a list row as the user does: the list's header row is position 0 where it has one. */
	public static void tapRow(AdapterView<?> list, int row) {
		// Only a ListView has header rows; other lists take row as given. The position also serves
		// as the row id.
		int position = list instanceof ListView ? row + ((ListView) list).getHeaderViewsCount() : row;
		list.performItemClick(null, position, position);
	}

	/** The list of the popup shown last. */
	public static ListView popupList() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Yields null if the latest popup has no R.id.lv in its content.
		return (ListView) pop.getContentView().findViewById(com.norterix.net.microsearchclient.R.id.lv);
	}

	/** The screen the last action started, and that it is the one expected. */
	public static Intent started(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so a second call gives the next
		// one or null. Call this once per expected screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The started intent must name its component. An intent without one fails on
		// getComponent() here.
		if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + ", started " + next);
		}
		return next;
	}
}

package com.norterix.net.microsearchclient.hospital;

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

/** Test helpers of the hospital and doctor screens: start a screen, read what its lists show. */
public final class Screens {
	private Screens() {
	}

	public static <T extends Activity> T start(Class<T> screen, Object... extras) {
		return Robolectric.buildActivity(screen, intent(screen, extras)).setup().get();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** An Intent with String, long or Serializable extras given as key, value, key, value... */
	public static Intent intent(Class<?> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			Object v = extras[i + 1];
			if (v instanceof Long) {
				intent.putExtra((String) extras[i], (long) (Long) v);
			} else if (v instanceof android.os.Parcelable) {
				intent.putExtra((String) extras[i], (android.os.Parcelable) v);
			} else if (v instanceof java.io.Serializable) {
				intent.putExtra((String) extras[i], (java.io.Serializable) v);
			}
		}
		return intent;
	}

	/** The prefs of file CalreTo where the app keeps the located province and city. */
	public static void locate(String province, String city) {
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

	public static String text(Object parent, int id) {
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Taps a list row as the user does: the list's header row is position 0 where it has one. */
	public static void tapRow(AdapterView<?> list, int row) {
		int position = list instanceof ListView ? row + ((ListView) list).getHeaderViewsCount() : row;
		list.performItemClick(null, position, position);
	}

	/** The list of the popup shown last. */
	public static ListView popupList() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) pop.getContentView().findViewById(com.norterix.net.microsearchclient.R.id.lv);
	}

	/** The screen the last action started, and that it is the one expected. */
	public static Intent started(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !screen.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + ", started " + next);
		}
		return next;
	}
}

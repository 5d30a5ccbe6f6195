/*
 * Drives the pharmacist list screen under Robolectric. It waits for the three names the list
 * loads, then searches by a name fragment through the keyboard's search action. It then clicks the
 * remaining row and builds the detail screen from the intent the list started, checking the name
 * and telephone that screen shows.
 */
package com.norterix.net.microsearchclient.pharmacist;

import static com.norterix.net.microsearchclient.hospital.Screens.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PharmacistListTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** C45: all pharmacists, a search by name, and a pharmacist's page from its row. */
	@Test
	public void listsAndSearchesPharmacists() {
		PharmacistListActivity a = Robolectric.buildActivity(PharmacistListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xlv_pharmacist_info);
		// The list fills after setup returns, so the test polls until the row names match instead
		// of asserting straight away.
		StandIn.waitFor(() -> texts(list, R.id.tv_pharmacist_name).equals(asList("李药师", "赵药师", "孙药师")));

		EditText word = (EditText) a.findViewById(R.id.edt_search_name);
		word.setText("孙");
		// The search runs on the editor's IME search action rather than a button, so the test
		// fires that action itself after setting the text.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> texts(list, R.id.tv_pharmacist_name).equals(asList("孙药师")));
		assertEquals(asList("仁心药店"), texts(list, R.id.tv_pharmacist_address));

		// Position 1 is clicked although the search left only one pharmacist, and the detail
		// screen then shows that pharmacist, so the list's positions run one ahead of its
		// pharmacist rows.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		// Building the detail screen from the intent the list really started means it reads
		// exactly the extras the list put there.
		PharmacistDetailActivity d = Robolectric.buildActivity(PharmacistDetailActivity.class, detail).setup().get();
		StandIn.waitFor(() -> "孙药师".equals(((TextView) d.findViewById(R.id.tv_pharmacist_name)).getText().toString()));
		assertEquals("13700000003", ((TextView) d.findViewById(R.id.tv_pharmacist_tel)).getText().toString());
	}
}

/*
 * Checks the disease library screens under Robolectric against the StandIn server: browsing by
 * department or by body part, and searching by keyword. The list helpers come from QuestionsTest
 * and Screens. Outcomes are confirmed from three places: the rows shown, the parameters the server
 * last received for a named call, and the intent the activity started.
 */
package com.norterix.net.microsearchclient.cloudmedicine;

import static com.norterix.net.microsearchclient.findanswer.QuestionsTest.click;
import static com.norterix.net.microsearchclient.findanswer.QuestionsTest.row;
import static com.norterix.net.microsearchclient.findanswer.QuestionsTest.rows;
import static com.norterix.net.microsearchclient.findanswer.QuestionsTest.type;
import static com.norterix.net.microsearchclient.hospital.Screens.startAddressed;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.knowledge.PossibleDiseaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DiseaseLibraryTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** B20: departments first, the first one's diseases shown; the menu switches to body parts; a disease opens its page. */
	@Test
	public void browsesDiseasesByDepartmentAndBodyPart() {
		CloudMedicineActivity a = startAddressed(CloudMedicineActivity.class, new Intent());
		// The first load lists 11 departments and one disease for the first department. The
		// request's type_code 2 selects departments.
		StandIn.waitFor(() -> rows(a.findViewById(R.id.parent_listview)) == 11 && rows(a.findViewById(R.id.sub_listview)) == 1);
		assertEquals("2", StandIn.received("getTabDataList").get("type_code"));
		assertEquals("感冒", text(row(a.findViewById(R.id.sub_listview), 0), R.id.tv_disease));

		// The expandable header's first child holds the menu, and its first item switches the
		// lists to body parts, requested with type_code 3.
		ViewGroup menu = (ViewGroup) ((ViewGroup) a.findViewById(R.id.cloud_expand)).getChildAt(0);
		menu.getChildAt(0).performClick();
		StandIn.waitFor(() -> "3".equals(StandIn.received("getTabDataList").get("type_code"))
				&& rows(a.findViewById(R.id.parent_listview)) == 10 && rows(a.findViewById(R.id.sub_listview)) == 3);
		ListView parts = a.findViewById(R.id.parent_listview);
		// Row 3 of the body-part list is sent to getKnowledgeDiseaseList as icon_name 腹部, which
		// returns two diseases.
		click(parts, 3);
		ListView diseases = a.findViewById(R.id.sub_listview);
		StandIn.waitFor(() -> "腹部".equals(StandIn.received("getKnowledgeDiseaseList").get("icon_name")) && rows(diseases) == 2);
		click(diseases, 1);
		// The disease page is not run; its intent is inspected for the know_id and
		// possible_symptom extras taken from the clicked row.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PossibleDiseaseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("know_id"));
		assertEquals("肠炎", next.getStringExtra("possible_symptom"));
	}

	/** B21: diseases by a word of their name; a word with none says so; a result opens its page. */
	@Test
	public void searchesDiseaseLibrary() {
		SearchCloudDiseaseActivity a = startAddressed(SearchCloudDiseaseActivity.class, new Intent());
		ListView list = a.findViewById(R.id.mListView);
		type(a, R.id.et_message, "骨折");
		a.findViewById(R.id.btn_search).performClick();
		// A word with no matches is reported only through a toast, so the test waits for the
		// toast's text rather than for an empty list.
		StandIn.waitFor(() -> "没有数据，请换个关键词".equals(ShadowToast.getTextOfLatestToast()));
		type(a, R.id.et_message, "炎");
		a.findViewById(R.id.btn_search).performClick();
		// The second search fills the same list view, which must reach six rows.
		StandIn.waitFor(() -> rows(list) == 6);
		assertEquals("咽炎", text(row(list, 0), R.id.tv_disease));
		click(list, 0);
		assertEquals("4", shadowOf(a).getNextStartedActivity().getStringExtra("know_id"));
	}
}

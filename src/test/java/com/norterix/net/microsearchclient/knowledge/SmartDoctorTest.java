/*
 * Walks the smart doctor flow: picking a body region or part, listing its symptoms, answering a
 * symptom's questionnaire, managing the chosen symptoms, asking the server for possible diseases
 * and opening a disease's knowledge page. Chosen symptoms live in the static lists
 * BaseApplication.fList and yList, and sex and birth date live in static Constant fields, so each
 * test starts from the state noSymptomsYet sets. Screens are started one at a time with
 * startAddressed, each fed the intent the previous one started. addSymptom fills fList directly
 * when a test needs symptoms already chosen.
 */
package com.norterix.net.microsearchclient.knowledge;

import static com.norterix.net.microsearchclient.findanswer.QuestionsTest.click;
import static com.norterix.net.microsearchclient.findanswer.QuestionsTest.row;
import static com.norterix.net.microsearchclient.findanswer.QuestionsTest.rows;
import static com.norterix.net.microsearchclient.hospital.Screens.startAddressed;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.appointment.ShareVsun;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.custom.SymptomDialog;
import com.norterix.net.microsearchclient.findanswer.QuickQuestionActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SmartDoctorTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * Static lists and constants outlive a single test, so without this reset symptoms added in
	 * one test would appear in the next and the size checks would fail.
	 */
	@Before
	public void noSymptomsYet() {
		BaseApplication.fList.clear();
		BaseApplication.yList.clear();
		Constant.SEX = "男";
		// The possible-diseases test expects this sex, and an age group worked out from this date,
		// in the request it checks.
		Constant.AGE = "1990-01-01";
	}

	/** B12: a region of the body map lists its symptoms; one is added to my symptoms. */
	@Test
	public void bodyMapRegionListsItsSymptoms() {
		IntelligentDoctorActivity a = startAddressed(IntelligentDoctorActivity.class, new Intent());
		// iv21 is one region of the body map; tapping it starts the symptom list, passing the
		// region's part id.
		a.findViewById(R.id.iv21).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("107", next.getStringExtra("kb_body_parts_id"));
		SymptomsRetrievalActivity s = startAddressed(SymptomsRetrievalActivity.class, next);
		ListView list = s.findViewById(R.id.mListView);
		StandIn.waitFor(() -> rows(list) == 6);
		assertEquals("头部", text(s, R.id.tv_top));
		assertEquals("头晕", text(row(list, 1), R.id.tv_bottom));
		row(list, 1).findViewById(R.id.l2).performClick();
		// Adding one symptom puts two entries in fList: first a header for its part, then the
		// symptom itself, the same layout addSymptom builds.
		assertEquals(2, BaseApplication.fList.size());
		assertEquals("头部", BaseApplication.fList.get(0).getBody_parts_name());
		assertEquals("2", BaseApplication.fList.get(1).getKb_symptom_id());
		// Once the symptom is added, the screen goes straight on to MySymptomActivity.
		assertEquals(MySymptomActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/** B13: the regions as a list (once each, however often the view is switched); a part lists its symptoms. */
	@Test
	public void regionListLeadsToSymptoms() {
		IntelligentDoctorActivity a = startAddressed(IntelligentDoctorActivity.class, new Intent());
		// iv_change_human switches from the body map to the list of regions, which holds 38 rows.
		a.findViewById(R.id.iv_change_human).performClick();
		StandIn.waitFor(() -> a.findViewById(R.id.mListView) != null && rows(a.findViewById(R.id.mListView)) == 38);
		// Switching back to the map and then to the list again checks that the second switch does
		// not add the regions a second time, so the count must still be 38.
		a.findViewById(R.id.iv_region_human).performClick();
		StandIn.waitFor(() -> a.findViewById(R.id.iv11) != null);
		a.findViewById(R.id.iv_change_human).performClick();
		// The loading dialog must be closed before the rows are read, otherwise the list may still
		// be filling.
		StandIn.waitFor(() -> a.findViewById(R.id.mListView) != null && !ShadowDialog.getLatestDialog().isShowing());
		ListView list = a.findViewById(R.id.mListView);
		assertEquals(38, rows(list));
		assertEquals("头部", text(row(list, 0), R.id.tv_top));
		// Row 4 is the part whose id, 1074, the next screen receives.
		row(list, 4).findViewById(R.id.l2).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("1074", next.getStringExtra("kb_body_parts_id"));
		SymptomSearchActivity s = startAddressed(SymptomSearchActivity.class, next);
		ListView symptoms = s.findViewById(R.id.mListView);
		StandIn.waitFor(() -> rows(symptoms) == 2);
		assertEquals("鼻", text(s, R.id.tv_top));
		assertEquals("流鼻涕", text(row(symptoms, 1), R.id.tv_bottom));
	}

	/** B14: sex and birth date are set for the smart doctor; done without a new date keeps the old one. */
	@Test
	public void setsSexAndBirthDate() {
		SettingConditionsActivity a = startAddressed(SettingConditionsActivity.class, new Intent());
		// Tapping the woman option and sending without touching the date changes sex only; AGE
		// keeps the value noSymptomsYet set.
		a.findViewById(R.id.rl_woman).performClick();
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("女", Constant.SEX);
		assertEquals("1990-01-01", Constant.AGE);

		// A fresh screen is started so the second case does not carry over the first one's
		// choices.
		a = startAddressed(SettingConditionsActivity.class, new Intent());
		a.findViewById(R.id.rl_birthday).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2010, 4, 20);
		// In this dialog the neutral button is the one that confirms the chosen date.
		picker.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The lambda needs an effectively final variable, and a is reassigned above, so it
		// captures this copy instead.
		SettingConditionsActivity shown = a;
		StandIn.waitFor(() -> "2010-05-20".equals(text(shown, R.id.tv_birthday)));
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("2010-05-20", Constant.AGE);
		assertTrue(a.isFinishing());
	}

	/** B15: a symptom that needs answers asks its questions page by page, then joins my symptoms. */
	@Test
	public void questionnaireThenMySymptoms() {
		// The part id and name are passed as extras, the same pair the body map sends.
		SymptomsRetrievalActivity s = startAddressed(SymptomsRetrievalActivity.class,
				new Intent().putExtra("kb_body_parts_id", "107").putExtra("kb_body_parts_name", "头部"));
		ListView list = s.findViewById(R.id.mListView);
		StandIn.waitFor(() -> rows(list) == 6);
		row(list, 0).findViewById(R.id.l2).performClick();
		// The loop keeps the last SymptomDialog among the shown dialogs; since found is
		// reassigned, it is copied into a final d for the lambdas.
		Dialog found = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			found = shown instanceof SymptomDialog ? shown : found;
		}
		Dialog d = found;
		StandIn.waitFor(() -> "1/2".equals(text(d.findViewById(R.id.tv_page))));
		assertEquals("头痛持续多久了？", text(d.findViewById(R.id.question_name)));
		// Picking option 1 and pressing the button moves the dialog from page 1 to page 2.
		click(d.findViewById(R.id.mListView), 1);
		d.findViewById(R.id.finish_submit).performClick();
		StandIn.waitFor(() -> "2/2".equals(text(d.findViewById(R.id.tv_page))));
		// On the last page the button reads as submit, and pressing it closes the questionnaire
		// and adds the symptom.
		assertEquals("提交", text(d.findViewById(R.id.finish_submit)));
		click(d.findViewById(R.id.mListView), 0);
		d.findViewById(R.id.finish_submit).performClick();

		assertEquals(2, BaseApplication.fList.size());
		// The symptom added through the questionnaire has type "4", unlike the "1" that addSymptom
		// sets.
		assertEquals("4", BaseApplication.fList.get(1).getType());
		List<String> chosen = new ArrayList<>();
		// Only the selected options in yList are collected, in list order, so the result shows one
		// choice from each of the two pages.
		for (QuestionBean q : BaseApplication.yList) {
			if (q.isSelected()) {
				chosen.add(q.getKb_question_options_id());
			}
		}
		assertEquals(Arrays.asList("2", "3"), chosen);
		assertEquals(MySymptomActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/** B16: a long-pressed symptom is deleted (with its part when it was the last); check opens the diseases. */
	@Test
	public void managesMySymptoms() {
		// Three symptoms in two parts give five entries: header 107, symptom 2, symptom 3, header
		// 128, symptom 10.
		addSymptom("107", "头部", "2", "头晕");
		addSymptom("107", "头部", "3", "视力模糊");
		addSymptom("128", "腹部", "10", "胃痛");
		MySymptomActivity a = startAddressed(MySymptomActivity.class, new Intent());
		ListView list = a.findViewById(R.id.mListView);
		assertEquals(5, rows(list));
		// Row 4 is symptom 10, the only symptom of part 128, so deleting it also removes that
		// part's header.
		View stomach = row(list, 4);
		stomach.findViewById(R.id.l2).performLongClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.delete_layout).getVisibility());
		a.findViewById(R.id.iv_del).performClick();
		// Five entries minus symptom 10 and its header leave three, so index 2 holds symptom 3.
		assertEquals(3, BaseApplication.fList.size());
		assertEquals("3", BaseApplication.fList.get(2).getKb_symptom_id());
		// The check button starts PossibleActivity for the symptoms that remain.
		a.findViewById(R.id.check_symptom).performClick();
		assertEquals(PossibleActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** B17: my symptoms and answers, sex and age group go to the server; the likeliest disease comes first. */
	@Test
	public void possibleDiseasesForMySymptoms() {
		addSymptom("128", "腹部", "11", "恶心");
		addSymptom("128", "腹部", "12", "腹泻");
		PossibleActivity a = startAddressed(PossibleActivity.class, new Intent());
		ListView list = a.findViewById(R.id.mListView);
		StandIn.waitFor(() -> rows(list) == 2);
		// received returns the parameters the screen sent with the knowledgeBaseAnswerList call.
		Map<String, String> sent = StandIn.received("knowledgeBaseAnswerList");
		// Symptom ids are joined with a comma and a space in fList order, and the part headers are
		// left out: "11, 12".
		assertEquals("11, 12", sent.get("kb_symptom_id"));
		assertEquals("中青年", sent.get("ages"));
		assertEquals("男", sent.get("sex"));
		assertEquals("肠炎", text(row(list, 0), R.id.tv_left_name));
		click(list, 0);
		// Tapping the first disease passes its know_id as a string.
		assertEquals("7", shadowOf(a).getNextStartedActivity().getStringExtra("know_id"));
	}

	/** B18: the knowledge page of a disease; share opens the share popup, consult a prefilled question. */
	@Test
	public void readsKnowledgePageSharesAndConsults() {
		PossibleDiseaseActivity a = startAddressed(PossibleDiseaseActivity.class,
				new Intent().putExtra("know_id", "7").putExtra("possible_symptom", "肠炎"));
		ShadowWebView web = shadowOf((android.webkit.WebView) a.findViewById(R.id.wv_possible_disease));
		// Only the end of the URL is checked, so the assertion does not depend on the host.
		assertTrue(web.getLastLoadedUrl().endsWith("/weixun/admin.php/interfaceNew/showknowledge/know_id/7"));
		a.findViewById(R.id.vi_knowledge_share).performClick();
		// The share popup is read from the application shadow as the most recent popup shown.
		PopupWindow share = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share instanceof ShareVsun);
		a.findViewById(R.id.vi_knowledge_consult).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(QuickQuestionActivity.class.getName(), next.getComponent().getClassName());
		// The consult question is prefilled from the possible_symptom extra passed in.
		assertEquals("肠炎", next.getStringExtra("question"));
	}

	/** B19: the title-bar search popup wants some text; it sends nothing. */
	@Test
	public void searchPopupWantsText() {
		IntelligentDoctorActivity a = startAddressed(IntelligentDoctorActivity.class, new Intent());
		a.findViewById(R.id.iv_region_search).performClick();
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View content = popup.getContentView();
		content.findViewById(R.id.btn_search).performClick();
		assertEquals(a.getString(R.string.hint_input_content), ShadowToast.getTextOfLatestToast());
		// Resetting drops the first toast, so the null check below only sees a toast raised by the
		// second search.
		ShadowToast.reset();
		((android.widget.EditText) content.findViewById(R.id.et_message)).setText("头痛");
		assertEquals(View.VISIBLE, content.findViewById(R.id.btn_cancel).getVisibility());
		content.findViewById(R.id.btn_search).performClick();
		assertNull(ShadowToast.getLatestToast());
	}

	/**
	 * Appends a symptom to fList in the layout the screens build: a part header with groupId "1"
	 * only when no entry for that part exists yet, then the symptom with groupId "2" and type "1".
	 * Because entries are only appended, tests add each part's symptoms together so every symptom
	 * sits under its own header.
	 */
	private static void addSymptom(String partId, String part, String symptomId, String name) {
		boolean known = false;
		for (SymptomBean b : BaseApplication.fList) {
			// The |= keeps known true once any entry, header or symptom, carries this part id.
			known |= partId.equals(b.getKb_body_parts_id());
		}
		if (!known) {
			SymptomBean header = new SymptomBean();
			header.setKb_body_parts_id(partId);
			header.setBody_parts_name(part);
			header.setGroupId("1");
			BaseApplication.fList.add(header);
		}
		SymptomBean s = new SymptomBean();
		s.setKb_body_parts_id(partId);
		s.setGroupId("2");
		s.setType("1");
		s.setKb_symptom_id(symptomId);
		s.setSymptom_name(name);
		BaseApplication.fList.add(s);
	}
}

/*
 * Exercises the personal-center screens: editing the profile, the lists of questions, notices,
 * reports, medical records, consultations, appointments and doctors, the share screen and the
 * referral chat history. Most tests sign in, start a screen with startAddressed, wait until the
 * unwrapped adapter has the expected count and read a row built by getView. Rows are opened with
 * click, whose position counts the list's header, so the first data row is position 1 while
 * adapter indexes start at 0. The helpers at the end find rows by text, tap views by their label
 * and unwrap header adapters.
 */
package com.norterix.net.microsearchclient.personalcenter;

import static com.norterix.net.microsearchclient.hospital.Screens.startAddressed;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.chat.TempActivity2;
import com.norterix.net.microsearchclient.findanswer.DetailReplyListActivity;
import com.norterix.net.microsearchclient.findanswer.QuickQuestionActivity;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.util.AppDataUtil;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** A15: nickname, sex, region (province → city → area) and a cropped gallery picture are saved on the server and in prefs. */
	@Test
	public void editsMyProfile() {
		StandIn.signIn();
		// The profile screen is built through an ActivityController so it can be paused and
		// resumed later in the test.
		ActivityController<MyInforActivity> screen = Robolectric.buildActivity(MyInforActivity.class,
				new Intent().putExtra("top_path", "")).setup();
		MyInforActivity a = screen.get();
		// The name and region shown at start come from the signed-in member.
		assertEquals("测试用户", text(a, R.id.my_infor_name));
		assertEquals("北京市朝阳区", text(a, R.id.my_infor_city));
		((TextView) a.findViewById(R.id.my_infor_name)).setText("小李");
		a.findViewById(R.id.infor_women).performClick();

		a.findViewById(R.id.my_infor_city).performClick();
		// Each choose screen is started from the intent the previous tap started: province, then
		// city, then area.
		ChooseProvinceActivity province = startAddressed(ChooseProvinceActivity.class, shadowOf(a).getNextStartedActivity());
		ChooseCityActivity city = startAddressed(ChooseCityActivity.class, pick(province, R.id.choose_priv, "浙江"));
		ChooseClassifyActivity area = startAddressed(ChooseClassifyActivity.class, pick(city, R.id.choose_city, "杭州"));
		// With null the first area row is tapped, which ends the chain.
		pick(area, R.id.choose_classify, null);
		// Pausing and resuming runs the profile screen's onPause and onResume, after which the new
		// region is expected in its label.
		screen.pause().resume();
		String region = text(a, R.id.my_infor_city);
		// Only the province prefix and the city are checked, since the area is whichever row came
		// first; passing region as the message shows the actual label on failure.
		assertTrue(region, region.startsWith("浙江") && region.contains("杭州"));

		a.findViewById(R.id.rl_edit_head).performClick();
		// The option in the head dialog is found by its label text.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
		Intent pickIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		// Returning a content URI from the gallery makes the screen start the crop step next.
		shadowOf(a).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries a 30 by 30 bitmap in the "data" extra.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));

		a.findViewById(R.id.my_infor_login).performClick();
		// Saving finishes the screen with result code 12, so the asserts wait until it is
		// finishing.
		StandIn.waitFor(a::isFinishing);
		assertEquals(12, shadowOf(a).getResultCode());
		Map<String, Object> me = StandIn.table("member").get(0);
		assertEquals("小李", me.get("member_nickname"));
		assertEquals("女", me.get("sex"));
		assertEquals(region, me.get("last_region_name"));
		// The saved area_id must equal the cityId stored in the CalreTo preferences.
		assertEquals(FDSharedPreferencesUtil.get(a, "CalreTo", "cityId"), me.get("area_id"));
		assertTrue(me.get("member_head_thumbnail").toString().endsWith(".jpg"));
		assertEquals("小李", FDSharedPreferencesUtil.get(a, "CalreTo", "member_nicknames"));
	}

	/** A17: my questions with their number of replies and an unread mark; a row opens its replies, the button a new question. */
	@Test
	public void listsMyQuestions() {
		StandIn.signIn();
		UserAskListActivity a = startAddressed(UserAskListActivity.class, new Intent());
		ListView list = a.findViewById(R.id.ans_lv11);
		// The count is taken from the unwrapped adapter, so the header row is not counted.
		StandIn.waitFor(() -> adapter(list).getCount() == 1);
		// A null convert view makes getView build a fresh row to read.
		View row = adapter(list).getView(0, null, list);
		assertEquals("最近总是感冒发热，应该怎么调理？", text(row, R.id.textView1));
		assertEquals("1", text(row, R.id.textView22));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_red_num).getVisibility());
		// Position 1 is the first question, just after the list header.
		Intent replies = click(list, 1);
		assertEquals(DetailReplyListActivity.class.getName(), replies.getComponent().getClassName());
		assertEquals("4", replies.getStringExtra("quest_id"));
		a.findViewById(R.id.img_consult).performClick();
		assertEquals(QuickQuestionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A18: the doctors' notices to me, with title, text and doctor. */
	@Test
	public void readsNoticesFromDoctors() {
		StandIn.signIn();
		MsgActivity a = startAddressed(MsgActivity.class, new Intent());
		ListView list = a.findViewById(R.id.lv_mymessage);
		StandIn.waitFor(() -> adapter(list).getCount() == 1);
		View row = adapter(list).getView(0, null, list);
		assertEquals("复诊提醒", text(row, R.id.tv_message_title));
		assertEquals("请于下周一上午来院复诊", text(row, R.id.tv_mymessage_doctor_content));
		assertEquals("张医生", text(row, R.id.tv_doctor_name));
	}

	/** A19: my reports; a row opens its page, fetched from the server, and clears the report badge. */
	@Test
	public void opensAnElectronicReport() {
		StandIn.signIn();
		// Both the saved red flag and the static flag are set, so the test can then see the screen
		// reset the saved one to "0".
		FDSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), BaseApplication.RED_REPORT, "red", "1");
		BaseApplication.red_Msg_report_vsun = true;
		ElectronReportActivity a = startAddressed(ElectronReportActivity.class, new Intent());
		ListView list = a.findViewById(R.id.xlv_my_report);
		StandIn.waitFor(() -> adapter(list).getCount() == 1);
		View row = adapter(list).getView(0, null, list);
		assertEquals("血常规", text(row, R.id.tv_report_type));
		assertEquals("2016-05-20", text(row, R.id.tv_date));
		// The row's intent is fed straight into ReportHtmlActivity; type_act "1" marks it as a
		// report page.
		ReportHtmlActivity page = startAddressed(ReportHtmlActivity.class, click(list, 1));
		assertEquals("1", page.getIntent().getStringExtra("type_act"));
		WebView web = page.findViewById(R.id.wv_report);
		// The page address is fetched from the server first, so the WebView loads only after a
		// wait.
		StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://127.0.0.1:8866/weixun/data/report/1.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("电子报告", text(page, R.id.tv_back_public_title));
		assertEquals("0", FDSharedPreferencesUtil.get(page, BaseApplication.RED_REPORT, "red"));
	}

	/** A20: my medical records; a row opens its page as a medical record. */
	@Test
	public void opensAMedicalRecord() {
		StandIn.signIn();
		ElectronicMedicalActivity a = startAddressed(ElectronicMedicalActivity.class, new Intent());
		ListView list = a.findViewById(R.id.xlv_my_report);
		StandIn.waitFor(() -> adapter(list).getCount() == 1);
		assertEquals("右下牙疼三天", text(adapter(list).getView(0, null, list), R.id.tv_chief_complaint));
		ReportHtmlActivity page = startAddressed(ReportHtmlActivity.class, click(list, 1));
		WebView web = page.findViewById(R.id.wv_report);
		StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// Same page screen as for reports, but with the record's own page and title.
		assertEquals("http://127.0.0.1:8866/weixun/data/report/m1.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("电子病历", text(page, R.id.tv_back_public_title));
	}

	/** A21: the version; sharing says WeChat is missing; the share picture is saved to the storage. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the saved picture
	public void sharesTheAppAndSavesTheImage() {
		ShareVsunActivity a = startAddressed(ShareVsunActivity.class, new Intent());
		// The version label is the app name followed by the version number.
		assertEquals(a.getString(R.string.app_name) + "1.0", text(a, R.id.tv_versions));
		a.findViewById(R.id.btn_share_friend).performClick();
		assertEquals(a.getString(R.string.no_install_wx), ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_save_loading).performClick();
		// The picture is saved in a CalreTo folder on external storage, and exactly one jpg is
		// expected there.
		File dir = new File(Environment.getExternalStorageDirectory(), "CalreTo");
		assertEquals(1, dir.listFiles((d, n) -> n.endsWith(".jpg")).length);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片保存到"));
	}

	/** A24: my consultations with doctors (the doctor's last reply; "more" opens the chat) and with hospital assistants. */
	@Test
	public void listsMyConsultations() {
		StandIn.signIn();
		ConsultDoctorActivity a = startAddressed(ConsultDoctorActivity.class, new Intent());
		ListView doctors = a.findViewById(R.id.xlv_consult_doctor);
		// The adapter is set only once the list data arrives, so it is checked for null before
		// counting.
		StandIn.waitFor(() -> doctors.getAdapter() != null && adapter(doctors).getCount() == 1);
		View row = adapter(doctors).getView(0, null, doctors);
		assertEquals("张医生", text(row, R.id.tv_too_name));
		assertEquals("头疼多久了？有没有发烧？", text(row, R.id.too_from_message_tv));
		// The "more" view, not the row itself, starts the chat with the doctor's id.
		row.findViewById(R.id.tv_too_more).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatWithDoctorActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", chat.getStringExtra("doc_id"));

		// Switching to the hospital-assistant page sends get_my_customer_advice_list with the
		// member id.
		a.findViewById(R.id.btn_consult_service).performClick();
		StandIn.waitFor(() -> StandIn.received("get_my_customer_advice_list") != null);
		assertEquals("1", StandIn.received("get_my_customer_advice_list").get("member_id"));
	}

	/** A25: my appointments with the project and the doctor's answer; "consult" opens the chat with that doctor. */
	@Test
	public void listsMyAppointments() {
		StandIn.signIn();
		AppointmentDocctorActivity a = startAddressed(AppointmentDocctorActivity.class, new Intent());
		ListView list = a.findViewById(R.id.myorder_inputsearch);
		StandIn.waitFor(() -> list.getAdapter() != null && adapter(list).getCount() == 2);
		View row = adapter(list).getView(0, null, list);
		assertEquals("王建国", text(row, R.id.personal_name));
		assertEquals("预约项目：洗牙", text(row, R.id.yy_sub));
		assertEquals("预约结果：已接受", text(row, R.id.yy_o));
		row.findViewById(R.id.personal_btn_jieda).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatWithDoctorActivity.class.getName(), chat.getComponent().getClassName());
		// The int 1 is widened to a long to compare with docId.
		assertEquals(1, ((ReplyDetail) chat.getParcelableExtra("detail")).docId);
	}

	/** A26: the doctors I follow; a row opens the doctor's profile. */
	@Test
	public void listsFollowedDoctors() {
		StandIn.signIn();
		AttentionDoctorActivity a = startAddressed(AttentionDoctorActivity.class, new Intent());
		ListView list = a.findViewById(R.id.xlv_attention_doctor);
		StandIn.waitFor(() -> adapter(list).getCount() == 1);
		assertEquals("刘芳", text(adapter(list).getView(0, null, list), R.id.tv_doctor_name));
		Intent profile = click(list, 1);
		assertEquals(DoctorInformationActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(5, ((ReplyDetail) profile.getParcelableExtra("detail")).docId);
	}

	/** A27: the doctors who treated me; a row opens its medical record page for my session. */
	@Test
	public void opensMedicalRecordOfTreatingDoctor() {
		StandIn.signIn();
		TreatDoctorActivity a = startAddressed(TreatDoctorActivity.class, new Intent());
		ListView list = a.findViewById(R.id.xlv_treat_doctor);
		StandIn.waitFor(() -> adapter(list).getCount() == 1);
		assertEquals("张伟", text(adapter(list).getView(0, null, list), R.id.tv_doc_name));
		LookDetailActivity page = startAddressed(LookDetailActivity.class, click(list, 1));
		// The record page loads at once, so the URL is read without waiting.
		String url = shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
		// Only the record id and the session's user id in the query are checked, since the other
		// parameters can vary.
		assertTrue(url, url.startsWith("http://127.0.0.1:8866/weixun/data/system/medical_record.html?medical_record_id=1&"));
		assertTrue(url, url.contains("&user_id=1&"));
	}

	/** A30: the referral chat history, mine and the doctor's; "continue" opens the doctor chat. */
	@Test
	public void readsReferralChatHistory() {
		StandIn.signIn();
		HashMap<String, Object> doctor = new HashMap<>();
		doctor.put("doc_id", "1");
		// AppDataUtil.loadDetail turns this map of doctor id and type into the detail parcel the
		// screen expects.
		doctor.put("doc_type", "1");
		MyReferAgenActivity a = startAddressed(MyReferAgenActivity.class,
				new Intent().putExtra("detail", AppDataUtil.loadDetail(doctor)).putExtra("member_id", "1"));
		ListView list = a.findViewById(R.id.refers_listView);
		StandIn.waitFor(() -> list.getAdapter() != null && adapter(list).getCount() == 2);
		// Row 0 is the member's message (to_message_tv) and row 1 the doctor's reply
		// (from_message_tv).
		assertEquals("医生您好，我最近总是头疼", text(adapter(list).getView(0, null, list), R.id.to_message_tv));
		assertEquals("头疼多久了？有没有发烧？", text(adapter(list).getView(1, null, list), R.id.from_message_tv));
		clickText(a.getWindow().getDecorView(), "继续咨询");
		assertEquals(TempActivity2.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the row whose text starts with name (the first row when null); the screen started next. */
	private static Intent pick(Activity a, int listId, String name) {
		ListView list = a.findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row is itself a TextView, and the first whose text starts with name is tapped,
			// so a short prefix is enough to match.
			if (name == null || ((TextView) row).getText().toString().startsWith(name)) {
				list.performItemClick(row, i, i);
				return shadowOf(a).getNextStartedActivity();
			}
		}
		// When no row matches, the test fails with the name that was asked for.
		throw new AssertionError(name);
	}

	/** Taps a list row (position counts the list's header); the screen started next. */
	static Intent click(ListView list, int position) {
		// A null view is passed because the item click listener only needs the position and id
		// here.
		list.performItemClick(null, position, position);
		// The list's context is the activity, whose shadow holds the screen started by the click.
		return shadowOf((Activity) list.getContext()).getNextStartedActivity();
	}

	/**
	 * Walks the view tree depth first and clicks the first TextView whose whole text equals text,
	 * returning false when none matches; callers ignore the result, so a missing label shows up as
	 * a later failed assertion.
	 */
	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A list with a header wraps its adapter in HeaderViewListAdapter; unwrapping gives counts and
	 * indexes without the header row.
	 */
	static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}
}

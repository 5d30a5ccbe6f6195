/*
 * Covers the doctor-finding screens under Robolectric against the StandIn server. The tests search
 * by region, department and keyword, list star doctors, open a profile, follow, read past answers,
 * book, use the older grid with its click charge, and delete a full-screen picture. Screens open
 * through Screens.start. The next screen is usually checked through the intent that was started,
 * and a test runs it only when it builds that screen from the intent. follows reads the server's
 * doc_follow table directly, so it reflects what the server stored rather than what the button
 * shows.
 */
package com.norterix.net.microsearchclient.finddoctor;

import static com.norterix.net.microsearchclient.hospital.Screens.locate;
import static com.norterix.net.microsearchclient.hospital.Screens.popupList;
import static com.norterix.net.microsearchclient.hospital.Screens.rows;
import static com.norterix.net.microsearchclient.hospital.Screens.start;
import static com.norterix.net.microsearchclient.hospital.Screens.started;
import static com.norterix.net.microsearchclient.hospital.Screens.tapRow;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static com.norterix.net.microsearchclient.hospital.Screens.waitRows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Spinner;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.TempActivity3;
import com.norterix.net.microsearchclient.findanswer.ExessiveActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DoctorTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** The profile of a doctor opened from a list (the list's row gives id and name). */
	private static DoctorInformationActivity profile(long id, String name) {
		ReplyDetail d = new ReplyDetail();
		d.docId = id;
		d.doctorName = name;
		DoctorInformationActivity a = start(DoctorInformationActivity.class, "detail", d);
		StandIn.waitFor(() -> text(a, R.id.information_post).length() > 0);
		return a;
	}

	/**
	 * True when any doc_follow row links user_id 1, the member StandIn.signIn leaves signed in, to
	 * doctorId; both ids are compared as strings.
	 */
	private static boolean follows(String doctorId) {
		for (Map<String, Object> row : StandIn.table("doc_follow")) {
			if ("1".equals(row.get("user_id")) && doctorId.equals(row.get("doctor_id"))) {
				return true;
			}
		}
		return false;
	}

	/** C17: the located city's doctors, then a province and a department picked, a keyword; a row opens the doctor. */
	@Test
	public void findsDoctorsByRegionDepartmentAndKeyword() {
		// Locating in 广东省/广州市 first makes the list open with that city's doctors, and it sets the
		// region later searches carry.
		locate("广东省", "广州市");
		DoctorMainActivity a = start(DoctorMainActivity.class);
		AbsListView list = (AbsListView) a.findViewById(R.id.xlv);
		waitRows(list, R.id.tv_doctor_name, "刘芳");
		a.findViewById(R.id.rl_province).performClick();
		popupList().performItemClick(null, 1, 1); // 北京
		waitRows(list, R.id.tv_doctor_name, "王建国", "李敏", "张伟", "陈静");
		a.findViewById(R.id.rl_subject).performClick();
		// The department popup fills from the server, so the test waits for more than one entry
		// before picking position 1.
		StandIn.waitFor(() -> popupList().getAdapter().getCount() > 1);
		popupList().performItemClick(null, 1, 1); // 全科
		waitRows(list, R.id.tv_doctor_name, "陈静");
		assertEquals("北京协和医院", text(rows(list).get(0), R.id.tv_hospital_name));

		((EditText) a.findViewById(R.id.et_message)).setText("孕");
		// The keyword search uses the located region rather than the province picked above: only
		// 刘芳 matches and the request carries region_id 440000.
		a.findViewById(R.id.btn_search).performClick();
		waitRows(list, R.id.tv_doctor_name, "刘芳");
		assertEquals("440000", StandIn.received("searchDoctor").get("region_id"));
		tapRow(list, 0);
		Intent profile = started(a, DoctorInformationActivity.class);
		// The profile receives the row's doctor as a ReplyDetail; doctor 5 is 刘芳.
		assertEquals(5L, ((ReplyDetail) profile.getParcelableExtra("detail")).docId);
		a.findViewById(R.id.tv_star_doctor).performClick();
		started(a, SuperDoctorActivity.class);
	}

	/** C18: the star doctors, filtered by department. */
	@Test
	public void starDoctors() {
		SuperDoctorActivity a = start(SuperDoctorActivity.class);
		AbsListView list = (AbsListView) a.findViewById(R.id.xlv);
		waitRows(list, R.id.tv_doctor_name, "王建国", "张伟", "刘芳");
		a.findViewById(R.id.rl_subject).performClick();
		// Waiting for more than 16 entries makes sure position 16 exists before the click.
		StandIn.waitFor(() -> popupList().getAdapter().getCount() > 16);
		popupList().performItemClick(null, 16, 16); // 口腔科, the first of the server's departments
		waitRows(list, R.id.tv_doctor_name, "王建国");
	}

	/** C19: the doctor's profile; its album button opens the doctor's albums. */
	@Test
	public void doctorProfile() {
		DoctorInformationActivity a = profile(1, "王建国");
		assertEquals("王建国", text(a, R.id.information_name));
		assertEquals("主任医师", text(a, R.id.information_post));
		assertEquals("北京口腔医院", text(a, R.id.tv_hospital_pup_info));
		assertEquals("牙齿种植、正畸", text(a, R.id.tv_good_pup_info));
		assertEquals("博士", text(a, R.id.tv_xueli_pup_info));
		assertEquals("我要关注", text(a, R.id.tv_attention));
		// Loading the profile also stores the doctor's chat address in shared preferences under
		// CalreTo and receive: the phone number plus the vsun domain.
		assertEquals("13900000001@vsun", FDSharedPreferencesUtil.get(a, "CalreTo", "receive"));
		a.findViewById(R.id.btn_doctor_special).performClick();
		// The album screen gets the doctor id as the string 1, although profile was given a long.
		assertEquals("1", started(a, DoctorSpecialActivity.class).getStringExtra("doctor_id"));
	}

	/** C20: unfollowing a followed doctor and following again. */
	@Test
	public void followsAndUnfollowsDoctor() {
		StandIn.signIn();
		DoctorInformationActivity a = profile(5, "刘芳");
		// The signed-in member already follows doctor 5, so the button starts as 取消关注 and the
		// first click unfollows.
		assertEquals("取消关注", text(a, R.id.tv_attention));
		a.findViewById(R.id.ll_attention).performClick();
		StandIn.waitFor(() -> "我要关注".equals(text(a, R.id.tv_attention)));
		// Each toggle is confirmed on the server through follows, not only by the button text.
		assertFalse(follows("5"));
		a.findViewById(R.id.ll_attention).performClick();
		StandIn.waitFor(() -> "取消关注".equals(text(a, R.id.tv_attention)));
		assertTrue(follows("5"));
	}

	/** C21: the doctor's albums; one opens the topic with its question and author. */
	@Test
	public void doctorAlbums() {
		DoctorSpecialActivity a = start(DoctorSpecialActivity.class, "doctor_id", "1");
		AbsListView list = (AbsListView) a.findViewById(R.id.xlv_doc_special);
		waitRows(list, R.id.question_tv, "种植牙要注意什么", "正畸的最佳年龄");
		tapRow(list, 1);
		Intent topic = started(a, ExessiveActivity.class);
		assertEquals("正畸的最佳年龄", topic.getStringExtra("quesiton"));
		assertEquals("王建国", topic.getStringExtra("doctor_name"));
	}

	/** C22: the doctor's answers to the member, from the profile; "more" opens the conversation. */
	@Test
	public void pastAnswersToMe() {
		StandIn.signIn();
		DoctorInformationActivity a = profile(1, "王建国");
		// Two past answers must reach the profile's arrayList before chatList is called directly
		// with a null view instead of through a click.
		StandIn.waitFor(() -> a.arrayList.size() == 2);
		a.chatList(null);
		// The history screen is built from the intent chatList started.
		HistoryAnswerActivity h = start(HistoryAnswerActivity.class, started(a, HistoryAnswerActivity.class));
		AbsListView list = (AbsListView) h.findViewById(R.id.lv_tooth);
		waitRows(list, R.id.tooth_to_message_tv, "牙龈出血怎么办", "洗牙后牙齿敏感");
		assertEquals("建议先洗牙，再复查牙周", text(rows(list).get(0), R.id.tooth_from_message_tv));
		// Each row's more link starts the conversation screen.
		rows(list).get(0).findViewById(R.id.tv_tooth_more).performClick();
		started(h, TempActivity3.class);
	}

	/** C23: booking a doctor: the time picked, the department's projects, the booking stored. */
	@Test
	public void booksAppointment() {
		StandIn.signIn();
		OrderDoctorActivity a = start(OrderDoctorActivity.class, "doc_id", "1", "doc_name", "王建国", "subject_id", "1");
		Spinner projects = (Spinner) a.findViewById(R.id.order_project_et);
		// The project spinner has no adapter until the department's projects arrive, hence the
		// null check; subject_id 1 yields two projects.
		StandIn.waitFor(() -> projects.getAdapter() != null && projects.getAdapter().getCount() == 2);
		assertEquals("王建国", ((EditText) a.findViewById(R.id.order_expert_et)).getText().toString());
		a.findViewById(R.id.order_submit).performClick();
		// Submitting without a time is refused at once with this toast, so the check needs no
		// wait.
		assertEquals("预约时间不能为空", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.order_time).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		((AlertDialog) date).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != date);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> text(a, R.id.order_time).endsWith("09:00"));
		// The shown time is kept so it can be compared with the stored appointment_time, which
		// must match it character for character.
		String when = text(a, R.id.order_time);
		((EditText) a.findViewById(R.id.order_tell_et)).setText("13800000001");
		// Selection 1, the second project, is stored as items_id 2.
		projects.setSelection(1);
		a.findViewById(R.id.order_submit).performClick();
		StandIn.waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
		// Index 2 is the third doc_appointment row; the two before it are already on the server.
		Map<String, Object> booked = StandIn.table("doc_appointment").get(2);
		assertEquals(asList("1", "1", when, "2"), asList(booked.get("member_id"), booked.get("doctor_id"),
				booked.get("appointment_time"), booked.get("items_id")));
		assertTrue(a.isFinishing());
	}

	/** C24: the older doctor grid: default list, nearby list and keyword; a paid listing is charged when opened. */
	@Test
	public void legacyDoctorGridWithClickCharge() {
		locate("广东省", "广州市");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FindDoctorMainActivity a = start(FindDoctorMainActivity.class);
		AbsListView grid = (AbsListView) a.findViewById(R.id.finddoctor_listview);
		// The default grid shows six doctors before the nearby list is requested.
		StandIn.waitFor(() -> grid.getAdapter().getCount() == 6);
		a.findViewById(R.id.findneardoc).performClick();
		waitRows(grid, R.id.finddoctor_name, "刘芳", "赵强");
		assertTrue(text(a, R.id.input_doc_tv).startsWith("系统检测到: 您在广东省广州市"));
		// Position 1 of the nearby list is 赵强, doctor 6. Opening this paid listing sends
		// region_user_click_pay for doctor 6, and the profile is started with the same id.
		grid.performItemClick(null, 1, 1);
		StandIn.waitFor(() -> StandIn.received("region_user_click_pay") != null);
		assertEquals("6", StandIn.received("region_user_click_pay").get("doctor_id"));
		assertEquals(6L, ((ReplyDetail) started(a, DoctorInformationActivity.class).getParcelableExtra("detail")).docId);

		((EditText) a.findViewById(R.id.et_message)).setText("急诊");
		a.findViewById(R.id.btn_search).performClick();
		// On this screen the keyword narrows the grid to 赵强 alone.
		waitRows(grid, R.id.finddoctor_name, "赵强");
	}

	/** C25: the full-screen picture; deleting it asks first and answers RESULT_OK. */
	@Test
	public void bigImageDeleteConfirmed() {
		BigImageActivity a = start(BigImageActivity.class, "imagePath", "http://127.0.0.1:8866/weixun/data/article/p1.png");
		// del_image is called directly with a null view. Cancelling the first dialog leaves the
		// activity open, so a second call is needed to confirm.
		a.del_image(null);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.bigimage_qx_btn).performClick();
		assertFalse(a.isFinishing());
		a.del_image(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.bigimage_qd_btn).performClick();
		// Confirming sets RESULT_OK for the caller and finishes the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}
}

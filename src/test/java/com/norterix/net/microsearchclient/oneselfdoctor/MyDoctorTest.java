/*
 * Checks the pages of OneSelfDoctorActivity (appointments, doctors who treated the member,
 * followed doctors) and the chat list that ConsultDoctorActivity builds from locally saved
 * messages. Each test signs in, opens the screen, switches page by tapping a navigation tab when
 * needed, waits for the list texts and then checks which activity a tap starts and with which
 * extra.
 */
package com.norterix.net.microsearchclient.oneselfdoctor;

import static com.norterix.net.microsearchclient.hospital.Screens.rows;
import static com.norterix.net.microsearchclient.hospital.Screens.start;
import static com.norterix.net.microsearchclient.hospital.Screens.started;
import static com.norterix.net.microsearchclient.hospital.Screens.tapRow;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static com.norterix.net.microsearchclient.hospital.Screens.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.personalcenter.LookDetailActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MyDoctorTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * A tab's list exists only after its page is built, so the lookup waits until the view is
	 * found; looking it up right after the click could return null.
	 */
	private static AbsListView page(OneSelfDoctorActivity a, int tab, int list) {
		a.findViewById(tab).performClick();
		StandIn.waitFor(() -> a.findViewById(list) != null);
		return (AbsListView) a.findViewById(list);
	}

	/** C26: the appointment notice opens the appointments page; its chat button opens the doctor's chat. */
	@Test
	public void myAppointments() {
		StandIn.signIn();
		// With the "appointment" type extra the pager opens on page 0, the appointments page.
		OneSelfDoctorActivity a = start(OneSelfDoctorActivity.class, "type", "appointment");
		assertEquals(0, ((ViewPager) a.findViewById(R.id.vp)).getCurrentItem());
		// The list sits on a pager page, so it may not exist right after start.
		StandIn.waitFor(() -> a.findViewById(R.id.myorder_inputsearch) != null);
		AbsListView list = (AbsListView) a.findViewById(R.id.myorder_inputsearch);
		StandIn.waitFor(() -> texts(list, R.id.personal_name).equals(asList("王建国", "刘芳")));
		// Checking both statuses as one list ties each status to its row in name order.
		assertEquals(asList("预约结果：已接受", "预约结果：待处理"), texts(list, R.id.yy_o));
		assertEquals("预约项目：洗牙", text(rows(list).get(0), R.id.yy_sub));
		// The chat button on the second row starts the chat, passing that doctor's account.
		rows(list).get(1).findViewById(R.id.personal_btn_jieda).performClick();
		assertEquals("13900000005", started(a, ChatWithDoctorActivity.class).getStringExtra("account"));
	}

	/** C27: the doctors who treated the member; one opens its medical record. */
	@Test
	public void doctorsWhoTreatedMe() {
		StandIn.signIn();
		OneSelfDoctorActivity a = start(OneSelfDoctorActivity.class);
		AbsListView list = page(a, R.id.tv_navigation2, R.id.xlv_treat_doctor);
		StandIn.waitFor(() -> texts(list, R.id.tv_doc_name).equals(asList("张伟")));
		assertEquals("北京朝阳医院", text(rows(list).get(0), R.id.tv_hos_name));
		tapRow(list, 0);
		// A treated-doctor row passes its medical record id, not the doctor's id.
		assertEquals("1", started(a, LookDetailActivity.class).getStringExtra("medical_record_id"));
	}

	/** C28: the doctors the member follows; one opens the doctor's page. */
	@Test
	public void doctorsIFollow() {
		StandIn.signIn();
		OneSelfDoctorActivity a = start(OneSelfDoctorActivity.class);
		AbsListView list = page(a, R.id.tv_navigation3, R.id.xlv_attention_doctor);
		StandIn.waitFor(() -> texts(list, R.id.tv_doctor_name).equals(asList("刘芳")));
		assertEquals("孕前检查、高危妊娠", text(rows(list).get(0), R.id.tv_doctor_good));
		tapRow(list, 0);
		// The doctor page gets a parcelable ReplyDetail whose docId is a long, hence 5L.
		assertEquals(5L, ((ReplyDetail) started(a, DoctorInformationActivity.class).getParcelableExtra("detail")).docId);
	}

	/** C29: the doctors chatted with, from the local message store: a row opens the chat, the head the doctor. */
	@Test
	public void doctorsChattedWith() {
		StandIn.signIn();
		// One message row in the shape saveXDbutils stores: doctor id, member id, time, text, the
		// doctor's chat account and name.
		HashMap<String, Object> last = new HashMap<>();
		last.put("doc_id", "3");
		// The member id comes from the signed-in session so the saved row belongs to this member.
		last.put("member_id", BaseApplication.member_id);
		// The time is stored as a string of epoch milliseconds.
		last.put("add_time", String.valueOf(System.currentTimeMillis()));
		last.put("message", "建议拍片检查");
		last.put("account", "13900000003");
		last.put("doc_name", "张伟");
		((BaseApplication) RuntimeEnvironment.getApplication()).saveXDbutils(last, RuntimeEnvironment.getApplication());

		// The asserts follow start with no wait, so the rows must already be there once the screen
		// has started.
		ConsultDoctorActivity a = start(ConsultDoctorActivity.class);
		AbsListView list = (AbsListView) a.findViewById(R.id.lv_consultDoctor);
		assertEquals(asList("张伟"), texts(list, R.id.tv_too_name));
		assertEquals("建议拍片检查", text(rows(list).get(0), R.id.too_from_message_tv));
		tapRow(list, 0);
		Intent chat = started(a, ChatWithDoctorActivity.class);
		assertEquals("13900000003", chat.getStringExtra("account"));
		// Tapping the head image, unlike tapping the row, starts the doctor's page for doc_id 3.
		rows(list).get(0).findViewById(R.id.too_doctor_head_iv).performClick();
		assertEquals(3L, ((ReplyDetail) started(a, DoctorInformationActivity.class).getParcelableExtra("detail")).docId);
	}
}

/*
 * Runs the hospital screens under Robolectric: the main and older hospital lists, paid listings,
 * the detail page with its team, following, chat, products and promotions, the introduction page
 * and the map. The Screens helpers are used to set the located province and city, to start
 * activities by class with key/value extras or by intent, to take the intent an activity started
 * for a given class, and to wait until a list shows the expected names. detail() opens one
 * hospital and waits for its name, so every later tap acts on loaded data. Tests that follow or
 * consult call StandIn.signIn first; the others run as a guest.
 */
package com.norterix.net.microsearchclient.hospital;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.norterix.net.calreto.vsunshop.ProjectDetailsActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.finddoctor.DoctorInformationActivity;
import com.norterix.net.microsearchclient.finddoctor.OrderDoctorActivity;
import com.norterix.net.microsearchclient.map.HospitalMap;
import com.norterix.net.microsearchclient.model.ReplyDetail;
import com.norterix.net.microsearchclient.registlogin.LoginActivity;
import com.norterix.net.microsearchclient.view.ShowWebImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class HospitalTest {
	@Rule
	public final StandIn standIn = new StandIn();

	private static HospitalDetailActivity detail(String hospitalId, String name) {
		// The hospital id is passed as a string extra here; paidListingIsChargedWhenOpened shows
		// the screen also loads from a long extra.
		HospitalDetailActivity a = start(HospitalDetailActivity.class, "hospital_id", hospitalId);
		StandIn.waitFor(() -> text(a, R.id.tv_hospital_name).equals(name));
		return a;
	}

	/** C1: the located city's hospitals, then a province and a department picked, the popularity tab, a keyword. */
	@Test
	public void browsesHospitalsByRegionTabDepartmentAndKeyword() {
		// The location is set before the screen starts, because its first load lists the located
		// city's hospitals.
		locate("广东省", "广州市");
		HospitalMainActivity a = start(HospitalMainActivity.class);
		AbsListView list = (AbsListView) a.findViewById(R.id.xlv);
		waitRows(list, R.id.tv_hospital_name, "广州妇幼保健院");
		assertEquals("广州", text(a, R.id.tv_city));

		a.findViewById(R.id.rl_province).performClick();
		popupList().performItemClick(null, 1, 1); // 北京
		waitRows(list, R.id.tv_hospital_name, "北京协和医院", "北京朝阳医院", "北京口腔医院");
		((RadioButton) a.findViewById(R.id.rb_popularity_hospital)).setChecked(true);
		waitRows(list, R.id.tv_hospital_name, "北京协和医院", "北京口腔医院", "北京朝阳医院");
		a.findViewById(R.id.rl_subject).performClick();
		// The department popup is filled by a request, so the test waits for more than one entry
		// before picking position 1.
		StandIn.waitFor(() -> popupList().getAdapter().getCount() > 1);
		popupList().performItemClick(null, 1, 1); // 全科, the last of the server's departments
		waitRows(list, R.id.tv_hospital_name, "北京协和医院");
		assertEquals("全科", text(a, R.id.tv_subject));

		a.findViewById(R.id.iv_search_hospital).performClick();
		// The search box opens in a PopupWindow, which is found through the application's latest
		// popup rather than the activity's views.
		PopupWindow search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) search.getContentView().findViewById(R.id.et_message)).setText("妇幼");
		search.getContentView().findViewById(R.id.btn_search).performClick();
		waitRows(list, R.id.tv_hospital_name, "广州妇幼保健院");
		// The keyword request's pro_id is checked as sent. The keyword result is 广州妇幼保健院, not one
		// of the Beijing hospitals listed before.
		assertEquals("440000", StandIn.received("keywordHospitalSortNew").get("pro_id"));
		tapRow(list, 0);
		// The main list passes hospital_id as the string "5".
		assertEquals("5", started(a, HospitalDetailActivity.class).getStringExtra("hospital_id"));
	}

	/** C2: the four pages of the older hospital lists and its keyword search. */
	@Test
	public void legacyListsAndKeywordSearch() {
		locate("广东省", "广州市");
		HospitalActivity a = start(HospitalActivity.class);
		// The list views of these pages appear only after the screen builds its pages, so they are
		// looked up once they exist.
		StandIn.waitFor(() -> a.findViewById(R.id.near_hos_listview) != null);
		waitRows((GridView) a.findViewById(R.id.near_hos_listview), R.id.tv_hospital_name, "广州妇幼保健院", "深圳人民医院");
		waitRows((GridView) a.findViewById(R.id.hot_hos_listview), R.id.tv_hospital_name, "北京协和医院", "上海口腔医院", "广州妇幼保健院");
		// btn4 switches to the page whose favorable_listview appears only after the switch.
		a.findViewById(R.id.btn4).performClick();
		StandIn.waitFor(() -> a.findViewById(R.id.favorable_listview) != null);
		waitRows((GridView) a.findViewById(R.id.favorable_listview), R.id.tv_hospital_name, "北京协和医院", "北京朝阳医院", "广州妇幼保健院");

		// The click handler is called directly with a null View, so it must not use its argument.
		a.hospitalsearch(null);
		SearchHospitalActivity s = start(SearchHospitalActivity.class, started(a, SearchHospitalActivity.class));
		((EditText) s.findViewById(R.id.et_search)).setText("深圳");
		s.findViewById(R.id.custom_et_search).performClick();
		waitRows((GridView) s.findViewById(R.id.customsearch_listview), R.id.tv_hospital_name, "深圳人民医院");
	}

	/** C3: opening a paid listing charges its advertiser and opens the hospital (its id sent as a number). */
	@Test
	public void paidListingIsChargedWhenOpened() {
		locate("广东省", "广州市");
		HospitalActivity a = start(HospitalActivity.class);
		StandIn.waitFor(() -> a.findViewById(R.id.near_hos_listview) != null);
		GridView near = (GridView) a.findViewById(R.id.near_hos_listview);
		waitRows(near, R.id.tv_hospital_name, "广州妇幼保健院", "深圳人民医院");
		// Row 0 is an unpaid listing and sends no charge. Row 1 is paid, and tapping it sends
		// region_hospital_user_click_pay with the advertiser's admin_id and province_id.
		near.performItemClick(null, 0, 0);
		assertEquals(null, StandIn.received("region_hospital_user_click_pay"));
		near.performItemClick(null, 1, 1);
		StandIn.waitFor(() -> StandIn.received("region_hospital_user_click_pay") != null);
		assertEquals("36", StandIn.received("region_hospital_user_click_pay").get("admin_id"));
		assertEquals("440000", StandIn.received("region_hospital_user_click_pay").get("province_id"));

		Intent paid = started(a, HospitalDetailActivity.class); // the latest first
		Intent first = started(a, HospitalDetailActivity.class);
		// Here the id is a long extra (6 for the paid row, 5 for the first), unlike the string ids
		// of the other lists. The detail screen still loads 深圳人民医院 from it.
		assertEquals(6L, paid.getLongExtra("hospital_id", 0));
		HospitalDetailActivity d = start(HospitalDetailActivity.class, paid);
		StandIn.waitFor(() -> text(d, R.id.tv_hospital_name).equals("深圳人民医院"));
		assertEquals(5L, first.getLongExtra("hospital_id", 0));
	}

	/** C4: the hospital's name, address, phone and doctor team; a doctor opens the doctor's page. */
	@Test
	public void detailWithDoctorTeam() {
		HospitalDetailActivity a = detail("4", "北京口腔医院");
		assertEquals("地址：北京市东城区天坛西里4号", text(a, R.id.tv_hospital_address));
		assertEquals("电话：010-57099114", text(a, R.id.tv_hospital_phone));
		AbsListView team = (AbsListView) a.findViewById(R.id.doctor_team_listview);
		waitRows(team, R.id.team_name, "王建国", "李敏");
		// The first team row shows its booking count.
		assertEquals("预约数：1", text(rows(team).get(0), R.id.team_jieda));
		tapRow(team, 1);
		// The second team row hands on a ReplyDetail with docId 2.
		ReplyDetail doctor = started(a, DoctorInformationActivity.class).getParcelableExtra("detail");
		assertEquals(2L, doctor.docId);
	}

	/** C5: following a hospital and no longer following it (signed in; a guest is sent to log in). */
	@Test
	public void followsAndUnfollowsHospital() {
		HospitalDetailActivity guest = detail("1", "北京协和医院");
		guest.findViewById(R.id.iv_attention).performClick();
		// started fails the test unless the guest's follow tap opened LoginActivity.
		started(guest, LoginActivity.class);

		StandIn.signIn();
		HospitalDetailActivity a = detail("1", "北京协和医院");
		a.findViewById(R.id.iv_attention).performClick();
		// Follow and unfollow are confirmed only by their toasts, so each tap waits for its own
		// toast before checking hos_follow.
		StandIn.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(followsHospital("1"));
		a.findViewById(R.id.iv_attention).performClick();
		StandIn.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!followsHospital("1"));
	}

	private static boolean followsHospital(String id) {
		// Compares as strings and treats user "1" as the signed-in user; it returns false when no
		// row matches.
		for (Map<String, Object> row : StandIn.table("hos_follow")) {
			if ("1".equals(row.get("user_id")) && id.equals(row.get("hospital_id"))) {
				return true;
			}
		}
		return false;
	}

	/** C6: the logo opens the introduction page, which loads the hospital's page. */
	@Test
	public void introductionPage() {
		HospitalDetailActivity a = detail("4", "北京口腔医院");
		a.findViewById(R.id.iv_hospital_logo).performClick();
		HospitalInt intro = start(HospitalInt.class, started(a, HospitalInt.class));
		assertEquals("北京口腔医院", text(intro, R.id.tv_back_public_title));
		// The page URL is built from the hospital id, 4 here.
		assertEquals("http://127.0.0.1:8866/weixun/data/hospital/4.html",
				shadowOf((WebView) intro.findViewById(R.id.web_http)).getLastLoadedUrl());
	}

	/** C7: the map marks the hospital's address. */
	@Test
	public void showsHospitalOnMap() throws Exception {
		locate("广东省", "广州市");
		HospitalMap map = start(HospitalMap.class, "hos_name", "广州妇幼保健院", "add", "金穗路9号 23.12,113.33");
		BaiduMap baidu = ((MapView) map.findViewById(R.id.mapView)).getMap();
		// BaiduMap exposes no overlay count, so its private overlays list is read by reflection. A
		// single entry means the address was marked once.
		Field overlays = BaiduMap.class.getDeclaredField("overlays");
		overlays.setAccessible(true);
		StandIn.waitFor(() -> {
			try {
				return ((List<?>) overlays.get(baidu)).size() == 1;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("广州妇幼保健院", text(map, R.id.tv_back_public_title));
	}

	/** C8: the "core projects" row lists the hospital's products; one opens its project page. */
	@Test
	public void hospitalProducts() {
		HospitalDetailActivity a = detail("1", "北京协和医院");
		a.findViewById(R.id.rl_coreproject).performClick();
		HospitalProductActivity p = start(HospitalProductActivity.class, started(a, HospitalProductActivity.class));
		AbsListView list = (AbsListView) p.findViewById(R.id.xlv_product_list);
		// The price row is waited on by its tv_vsun_price text rather than a name.
		waitRows(list, R.id.tv_vsun_price, "微寻价：¥640");
		String content = text(rows(list).get(0), R.id.tv_content);
		// The text is passed as the failure message. Only its start and end are fixed, which
		// leaves the middle free.
		assertTrue(content, content.startsWith("全身体检") && content.endsWith("含血常规等20项"));
		tapRow(list, 0);
		assertEquals("1", started(p, ProjectDetailsActivity.class).getStringExtra("product_id"));
	}

	/** C9: consulting a hospital from the list and from its page, and a team doctor, opens the chat. */
	@Test
	public void startsChatFromListsAndDetail() {
		StandIn.signIn();
		locate("广东省", "广州市");
		HospitalMainActivity a = start(HospitalMainActivity.class);
		AbsListView list = (AbsListView) a.findViewById(R.id.xlv);
		waitRows(list, R.id.tv_hospital_name, "广州妇幼保健院");
		rows(list).get(0).findViewById(R.id.iv_consult).performClick();
		// The list's consult button opens the chat with the hospital's own account.
		assertEquals("h_gzfy", started(a, ChatWithDoctorActivity.class).getStringExtra("account"));

		HospitalDetailActivity d = detail("1", "北京协和医院");
		d.findViewById(R.id.rl_consult).performClick();
		Intent chat = started(d, ChatWithDoctorActivity.class);
		assertEquals("h_xiehe", chat.getStringExtra("account"));
		assertEquals("北京协和医院", ((ReplyDetail) chat.getParcelableExtra("detail")).doctorName);
		// Hospital 3 has no customer-service account, so consulting shows a toast and starts no
		// chat.
		HospitalDetailActivity noService = detail("3", "北京朝阳医院");
		noService.findViewById(R.id.rl_consult).performClick();
		assertEquals("该医院暂时不提供客服服务", ShadowToast.getTextOfLatestToast());

		HospitalDetailActivity oral = detail("4", "北京口腔医院");
		AbsListView oralTeam = (AbsListView) oral.findViewById(R.id.doctor_team_listview);
		waitRows(oralTeam, R.id.team_name, "王建国", "李敏");
		rows(oralTeam).get(0).findViewById(R.id.team_btn_jieda).performClick(); // both rows bound, 李敏 (not verified) last
		Intent doctorChat = started(oral, ChatWithDoctorActivity.class);
		assertEquals("13900000001", doctorChat.getStringExtra("account"));
		// The doctor chat carries the doctor's account and is_authen "1".
		assertEquals("1", doctorChat.getStringExtra("is_authen"));
	}

	/** C10: the promotions row lists the hospital's promotions; one opens its page. */
	@Test
	public void promotionsOfHospital() {
		HospitalDetailActivity a = detail("1", "北京协和医院");
		a.findViewById(R.id.rl_favorable).performClick();
		FavorableMovable f = start(FavorableMovable.class, started(a, FavorableMovable.class));
		AbsListView list = (AbsListView) f.findViewById(R.id.favorable_movable_listview);
		waitRows(list, R.id.movable_title, "体检八折", "内科义诊");
		tapRow(list, 1);
		Intent info = started(f, FavorableMovableInfor.class);
		assertEquals("周六上午专家义诊", info.getStringExtra("content"));
		// The promotion id is passed as a long.
		assertEquals(1L, info.getLongExtra("id", 0));
	}

	/** C11: a promotion's page shows its text; its button opens the hospital's team, its picture the viewer. */
	@Test
	public void promotionPage() {
		String pic = "http://127.0.0.1:8866/weixun/data/article/p1.png";
		// start takes alternating keys and values, and the id is given as the Long 1L to match the
		// long extra the list sends.
		FavorableMovableInfor a = start(FavorableMovableInfor.class, "content", "周六上午专家义诊", "pic", pic,
				"hos_name", "北京协和医院", "id", 1L);
		assertEquals("周六上午专家义诊", text(a, R.id.content_tv));
		a.findViewById(R.id.nba_btn_jieda).performClick();
		// The team page is started from the promotion's hospital and is filled by its own request.
		DoctorTeam team = start(DoctorTeam.class, started(a, DoctorTeam.class));
		waitRows((AbsListView) team.findViewById(R.id.doctor_team_listview), R.id.team_name, "陈静");
		a.findViewById(R.id.hospital_img).performClick();
		// The viewer gets a one-element list holding the promotion's picture URL.
		assertEquals(asList(pic), started(a, ShowWebImageActivity.class).getStringArrayListExtra("image"));
	}

	/** C16: the stand-alone team of a hospital; booking a doctor opens the appointment with the doctor. */
	@Test
	public void doctorTeamBooksDoctor() {
		StandIn.signIn();
		DoctorTeam a = start(DoctorTeam.class, "hospital_id", "4");
		a.onLoadMore(); // before the first reply: ignored, the reply still fills the list
		AbsListView team = (AbsListView) a.findViewById(R.id.doctor_team_listview);
		waitRows(team, R.id.team_name, "王建国", "李敏");
		// Booking from row 1 (李敏) passes doc_id "2" and the doctor's name to the appointment
		// screen.
		rows(team).get(1).findViewById(R.id.team_btn_yuyue).performClick();
		Intent book = started(a, OrderDoctorActivity.class);
		assertEquals("2", book.getStringExtra("doc_id"));
		assertEquals("李敏", book.getStringExtra("doc_name"));
	}
}

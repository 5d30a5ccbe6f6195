/*
 * Robolectric tests for the drugstore screens: the list of nearby stores with its service filter
 * and keyword search, a store's detail page, following a store, the route and call-then-rate
 * flows, and the comment list. Each test builds its activity with Robolectric. It then polls with
 * StandIn.waitFor until the screen shows the data the StandIn rule serves. It checks both the
 * views and what the server side received or stored, through StandIn.received and StandIn.table.
 * Shared helpers fix the phone's location, open store 1's detail page once its name has loaded,
 * and look up the follow row.
 */
package com.norterix.net.microsearchclient.finddrugstore;

import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static com.norterix.net.microsearchclient.hospital.Screens.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.pharmacist.PharmacistDetailActivity;
import com.norterix.net.microsearchclient.pharmacist.PharmacistListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;
import java.util.Map;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DrugStoreTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** The phone is at 王府井 (康泰大药房's place). */
	private static void locateAtWangfujing() {
		Application app = RuntimeEnvironment.getApplication();
		// Both location permissions are granted on the shadow application first, so code that
		// checks them sees them as granted before it reads the location.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.915);
		here.setLongitude(116.404);
		// Only the GPS provider's last known fix is set, to 39.915, 116.404; the search test
		// expects the latitude "39.915" to reach the getDrugstoreList request.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * Opens the detail page for store id "1" with an empty vsun_type extra and blocks until the
	 * store name has loaded, so callers start from a filled page.
	 */
	private static DrugStoreDetailActivity detail() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugStoreDetailActivity.class)
				.putExtra("drugstore_id", "1").putExtra("vsun_type", "");
		DrugStoreDetailActivity a = Robolectric.buildActivity(DrugStoreDetailActivity.class, intent).setup().get();
		StandIn.waitFor(() -> "康泰大药房".equals(text(a, R.id.tv_drug_store_name)));
		return a;
	}

	private static boolean follows() {
		for (Map<String, Object> row : StandIn.table("drugstore_attention")) {
			// Values are compared with "1".equals(...), so a missing key or a null value counts as
			// no match rather than throwing; only user 1 following common_id 1 with type "3"
			// counts.
			if ("1".equals(row.get("user_id")) && "1".equals(row.get("common_id")) && "3".equals(row.get("type"))) {
				return true;
			}
		}
		return false;
	}

	/** C40: stores near the phone, nearest first; a service filter and a keyword narrow them. */
	@Test
	public void findsNearbyDrugstoresByServiceAndKeyword() {
		// The location is fixed before the activity is built, so the list loaded after setup
		// already uses this place.
		locateAtWangfujing();
		FindDrugStoreActivity a = Robolectric.buildActivity(FindDrugStoreActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xlv_drug_store_info);
		// With no filter, three stores come back, nearest first from the fixed location.
		StandIn.waitFor(() -> texts(list, R.id.tv_drug_store_name).equals(asList("康泰大药房", "仁心药店", "济民药房")));
		assertEquals("39.915", StandIn.received("getDrugstoreList").get("latitude"));

		((CheckBox) a.findViewById(R.id.cb_drug_store)).setChecked(true);
		// Checking the box opens the service popup, which is taken as the application's latest
		// popup window.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView services = (ListView) pop.getContentView().findViewById(R.id.lv_drug_store_select);
		// The item view is built from the adapter, so the click carries a real row view for
		// position 2.
		services.performItemClick(services.getAdapter().getView(2, null, services), 2, 0); // 送药上门
		// The chosen service only applies once tv_drug_check is clicked; after that, one of the
		// three stores drops out.
		pop.getContentView().findViewById(R.id.tv_drug_check).performClick();
		StandIn.waitFor(() -> texts(list, R.id.tv_drug_store_name).equals(asList("仁心药店", "济民药房")));

		EditText word = (EditText) a.findViewById(R.id.edt_search_name);
		word.setText("仁心");
		// The search runs on the IME search action, not on a text change.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> texts(list, R.id.tv_drug_store_name).equals(asList("仁心药店")));
		// Popup position 2 was sent as service_list "3", and the keyword request still carries
		// that filter.
		assertEquals("3", StandIn.received("getDrugstoreList").get("service_list"));
		// The single remaining store sits at list position 1, not 0, and its detail is started
		// with drugstore_id "2".
		list.performItemClick(null, 1, 0);
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("drugstore_id"));
	}

	/** C41: the store's page with its rating, latest comment, services and pharmacists. */
	@Test
	public void showsDrugstoreDetail() {
		DrugStoreDetailActivity a = detail();
		assertEquals("01065000001", text(a, R.id.tv_tel));
		assertEquals("100%", text(a, R.id.tv_comment_percen));
		assertEquals("药品齐全，服务很好", text(a, R.id.tv_comment_content));
		// The services grid holds one child per service, two for this store.
		assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.gv_drug_store_service)).getChildCount());
		assertEquals("李药师", text(a, R.id.tv_pharmacist_name01));
		// The third pharmacist slot is INVISIBLE rather than GONE, so it keeps its layout space
		// while showing nothing.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ll_pharmacist03).getVisibility());

		// The second slot opens that pharmacist's detail with id "2"; the consultant row opens the
		// full pharmacist list for store "1".
		a.findViewById(R.id.ll_pharmacist02).performClick();
		Intent pharmacist = shadowOf(a).getNextStartedActivity();
		assertEquals(PharmacistDetailActivity.class.getName(), pharmacist.getComponent().getClassName());
		assertEquals("2", pharmacist.getStringExtra("pharmacist_id"));
		a.findViewById(R.id.rl_consultant_pharmacist).performClick();
		Intent all = shadowOf(a).getNextStartedActivity();
		assertEquals(PharmacistListActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("1", all.getStringExtra("drugstore_id"));
	}

	/** C42: following and unfollowing the store, shown on its button and kept by the server. */
	@Test
	public void followsAndUnfollowsADrugstore() {
		// follows() looks for user_id "1", so the test signs in before opening the page.
		StandIn.signIn();
		DrugStoreDetailActivity a = detail();
		assertEquals("关注", text(a, R.id.tv_attention));
		// Each click toggles the follow state; the label and the stored row are checked after each
		// click, so both must agree.
		a.findViewById(R.id.ll_attention).performClick();
		StandIn.waitFor(() -> "已关注".equals(text(a, R.id.tv_attention)));
		assertEquals(true, follows());
		a.findViewById(R.id.ll_attention).performClick();
		StandIn.waitFor(() -> "关注".equals(text(a, R.id.tv_attention)));
		assertEquals(false, follows());
	}

	/** C43: the address opens the route from the phone's place; after a call to the store its rating is asked. */
	@Test
	public void navigatesAndRatesAfterACall() {
		// Signing in and fixing the place come before detail(), so the route and the call flow
		// both use them.
		StandIn.signIn();
		locateAtWangfujing();
		DrugStoreDetailActivity a = detail();
		a.findViewById(R.id.rl_drug_location).performClick();
		// The route screen starts only after posted work has run, hence the wait before the intent
		// is taken.
		StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent route = shadowOf(a).getNextStartedActivity();
		assertEquals("39.915", route.getStringExtra("end_latitude"));
		RouteplanActivity r = Robolectric.buildActivity(RouteplanActivity.class, route).setup().get();
		// The store's end latitude equals the phone's fixed one, so the route screen shows a
		// distance of 0.0 km.
		assertEquals("距离药店约0.0公里", text(r, R.id.tv_route_distance));

		a.findViewById(R.id.rl_drug_tel).performClick();
		// The dial intent carries the store's number as a tel: URI.
		assertEquals("tel:01065000001", shadowOf(a).getNextStartedActivity().getDataString());
		// the line goes idle: Android hands the broadcast to the receiver with the Activity that registered it
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver instanceof PhoneStatReceiver) {
				w.broadcastReceiver.onReceive(a, new Intent("android.intent.action.PHONE_STATE"));
			}
		}
		// The rating screen is started only after the receiver runs, so the test waits for it.
		StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent rating = shadowOf(a).getNextStartedActivity();
		CommenSubmitActivity c = Robolectric.buildActivity(CommenSubmitActivity.class, rating).setup().get();
		// Before any star is set, the submit button is not clickable.
		assertFalse(c.findViewById(R.id.bt_comment_submit).isClickable());
		RatingBar stars = (RatingBar) c.findViewById(R.id.rtb_comment);
		// Four DPAD-right presses move the bar from 0 to 4 stars, which is the appraisal_scale "4"
		// checked below.
		for (int i = 0; i < 4; i++) {
			stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		((EditText) c.findViewById(R.id.edt_comment_content)).setText("店员很热情");
		c.findViewById(R.id.bt_comment_submit).performClick();
		// Waiting for the screen to finish makes sure the submit has completed before the table is
		// read.
		StandIn.waitFor(c::isFinishing);
		List<Map<String, Object>> all = StandIn.table("appraisal");
		// The newest appraisal row is the last one in the table, so it is taken as the one just
		// submitted.
		Map<String, Object> mine = all.get(all.size() - 1);
		assertEquals(asList("1", "0", "4", "店员很热情"), asList(mine.get("common_id"), mine.get("appraisal_type"),
				mine.get("appraisal_scale"), mine.get("appraisal_content")));
	}

	/** C44: the store's comments with the commenter, text and stars. */
	@Test
	public void listsDrugstoreComments() {
		// The comment list is opened directly with the store id, without going through the detail
		// page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrugStoreCommentActivity.class)
				.putExtra("drugstore_id", "1");
		DrugStoreCommentActivity a = Robolectric.buildActivity(DrugStoreCommentActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xlv_user_comment);
		StandIn.waitFor(() -> texts(list, R.id.tv_user_comment_content).equals(asList("药品齐全，服务很好")));
		assertEquals(asList("张先生"), texts(list, R.id.tv_user_comment_name));
		// The only comment's row is at adapter position 1, the same offset as in the store list.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.rb_comment)).getRating(), 0);
	}
}

/*
 * Robolectric tests for the drug catalogue screens, run under the StandIn rule. Each test first
 * sets the static Constant.DRUG_TYPE, because the value is shared across the process and
 * drugDetailOfThePlatform changes it. A typical test starts a screen through Screens.start with
 * key and value extras, polls with StandIn.waitFor until the asynchronous lists fill, and reads
 * row texts with Screens.texts. It then checks the parameters StandIn.received reports and the
 * intents captured by the activity shadow.
 */
package com.norterix.net.calreto.drugs;

import static com.norterix.net.microsearchclient.hospital.Screens.texts;
import static com.norterix.net.microsearchclient.hospital.Screens.start;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.finddrugstore.DrugStoreDetailActivity;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import standin.StandIn;

/** The drug catalogue: a drugstore's drugs, a sub-category's drugs with the filter, a drug's detail in both modes, its instructions (E17-E21). */
@RunWith(RobolectricTestRunner.class)
public class DrugTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** E17: a drugstore's category wheel and the keyword search of its drugs. */
	@Test
	public void drugstoreDrugsByCategoryAndKeyword() {
		Constant.DRUG_TYPE = "1";
		// Extras are passed as alternating key and value strings.
		VSunDrugActivity a = start(VSunDrugActivity.class, "drugstore_id", "1", "drugstore_name", "康泰大药房");
		assertEquals("康泰大药房", text(a, R.id.tv_back_public_title));
		// The null check lets the wait start before the sub-category list has been inflated.
		StandIn.waitFor(() -> a.findViewById(R.id.sub_listview) != null && texts(a.findViewById(R.id.sub_listview), R.id.parent_tv).size() == 2);
		assertEquals("[头颈部, 胸腹部]", texts(a.findViewById(R.id.parent_listview), R.id.parent_tv).toString());
		assertEquals("[感冒发烧, 头痛]", texts(a.findViewById(R.id.sub_listview), R.id.parent_tv).toString());

		// The wheel is the first child of cloud_expand. Clicking its second entry switches
		// category, after which the parent list holds a single entry.
		ViewGroup wheel = (ViewGroup) ((ViewGroup) a.findViewById(R.id.cloud_expand)).getChildAt(0);
		wheel.getChildAt(1).performClick();
		StandIn.waitFor(() -> texts(a.findViewById(R.id.parent_listview), R.id.parent_tv).toString().equals("[儿童]"));

		((TextView) a.findViewById(R.id.et_message)).setText("阿莫");
		ListView found = a.findViewById(R.id.list_search);
		StandIn.waitFor(() -> found.getVisibility() == View.VISIBLE && texts(found, R.id.tv_title_cotent).size() == 1);
		assertEquals("阿莫西林胶囊\t0.25g*24粒\t石药集团", texts(found, R.id.tv_title_cotent).get(0));
		assertEquals("1", StandIn.received("getDrugLibraryList").get("drugstore_id"));
		found.performItemClick(null, 1, 1);
		// getNextStartedActivity consumes the captured intent, so each test reads it only once.
		assertEquals("2", shadowOf(a).getNextStartedActivity().getStringExtra("vsun_drug_id"));
	}

	/** E18: a sub-category's drugs (opened from the category lists), then only the prescription ones. */
	@Test
	public void subCategoryDrugsWithFilter() {
		Constant.DRUG_TYPE = "1";
		VSunDrugActivity store = start(VSunDrugActivity.class, "drugstore_id", "1", "drugstore_name", "康泰大药房");
		StandIn.waitFor(() -> store.findViewById(R.id.sub_listview) != null && texts(store.findViewById(R.id.sub_listview), R.id.parent_tv).size() == 2);
		ListView tiny = store.findViewById(R.id.sub_listview);
		// Opening a sub-category starts a new screen and carries the category name, which the next
		// lines check.
		tiny.performItemClick(null, 0, 0);
		Intent open = shadowOf(store).getNextStartedActivity();
		assertEquals("感冒发烧", open.getStringExtra("category_name"));

		// setup drives the activity through create, start and resume with the captured intent.
		DrugSymptomActivity a = Robolectric.buildActivity(DrugSymptomActivity.class, open).setup().get();
		ListView list = a.findViewById(R.id.list_search);
		StandIn.waitFor(() -> texts(list, R.id.tv_title_cotent).size() == 3);
		// The refresh has to end with the same three rows, even though the list lays out again
		// before the reply arrives.
		a.onRefresh();
		// the list lays out again before the reply, here for a window a pixel shorter
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
		StandIn.waitFor(() -> texts(list, R.id.tv_title_cotent).size() == 3);
		a.findViewById(R.id.show_win).performClick();
		// The latest popup comes from the application shadow, so it must be read right after the
		// click that shows it.
		PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Ticking the first checkbox and confirming sends drug_category "1" and leaves one row. It
		// also sets BaseApplication.drugs_check[0], which stays set for later tests because it is
		// static.
		filter.getContentView().findViewById(R.id.drug_ck01).performClick();
		filter.getContentView().findViewById(R.id.rl_ok).performClick();
		StandIn.waitFor(() -> texts(list, R.id.tv_title_cotent).size() == 1);
		assertEquals("1", StandIn.received("getDrugLibraryList").get("drug_category"));
		assertTrue(texts(list, R.id.tv_title_cotent).get(0).startsWith("阿莫西林胶囊"));
		assertTrue(BaseApplication.drugs_check[0]);
		a.finish();
	}

	/** E19: a drugstore's drug with the store's pharmacists; the store button opens the store. */
	@Test
	public void drugDetailOfADrugstore() {
		Constant.DRUG_TYPE = "1";
		DrugDetailsActivity a = start(DrugDetailsActivity.class, "vsun_drug_id", "2");
		// The price is loaded asynchronously, so the wait ends once it shows "13.00".
		StandIn.waitFor(() -> text(a, R.id.tv_price).equals("13.00"));
		assertEquals("阿莫西林胶囊\t0.25g*24粒\t石药集团", text(a, R.id.tv_title_cotent));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_drug).getVisibility());
		android.widget.GridView pharmacists = a.findViewById(R.id.store_gird);
		assertEquals(2, pharmacists.getAdapter().getCount());
		a.findViewById(R.id.tv_drug_into).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(DrugStoreDetailActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("1", store.getStringExtra("drugstore_id"));
	}

	/** E20: a platform drug with the stores that sell it, nearest first, each with its comment count and rating. */
	@Test
	public void drugDetailOfThePlatform() {
		Constant.DRUG_TYPE = "2";
		// Saves a position under the same preference file and keys that
		// BaseApplication.locationCity writes, so the detail screen has a location to order stores
		// by.
		com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "CalreTo", Constant.LatiTude, "39.93");
		com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "CalreTo", Constant.LonGitude, "116.45");
		DrugDetailsActivity a = start(DrugDetailsActivity.class, "vsun_drug_id", "1");
		ListView stores = a.findViewById(R.id.vsun_list);
		StandIn.waitFor(() -> stores.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_vsun).getVisibility());
		assertEquals("[仁心药店, 康泰大药房]", texts(stores, R.id.tv_drug_store_name).toString());
		// getView builds the second row directly from the adapter, so its comment count and rating
		// can be read without laying out the list.
		View rated = stores.getAdapter().getView(1, null, stores);
		assertEquals("1评", ((TextView) rated.findViewById(R.id.tv_drug_store_comment)).getText().toString());
		assertEquals(5f, ((RatingBar) rated.findViewById(R.id.rtb_store_rating)).getRating(), 0.01);
		stores.performItemClick(null, 0, 0);
		// The store screen here is opened for a result, so the result variant of the shadow call
		// is needed to capture it.
		Intent store = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("2", store.getStringExtra("drugstore_id"));
		assertEquals("2", store.getStringExtra("vsun_type"));
		// Restores the value the other tests expect, since Constant.DRUG_TYPE is static.
		Constant.DRUG_TYPE = "1";
	}

	/** E21: the instructions page of a drug, and its WeChat share popup (WeChat is not installed here). */
	@Test
	public void drugInstructionsAndShare() {
		Constant.DRUG_TYPE = "1";
		DrugWebActivity a = start(DrugWebActivity.class, "drug_id", "1", "drug_name", "板蓝根颗粒");
		assertEquals("板蓝根颗粒", text(a, R.id.tv_back_public_title));
		WebView web = a.findViewById(R.id.wv_drug);
		// The page loads asynchronously; the wait ends once any URL has been recorded on the
		// WebView shadow.
		StandIn.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/weixun/data/drug/instructions_1.html"));

		a.findViewById(R.id.iv_share).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.tv_share_wx_friend).performClick();
		// The share row reports through a toast that WeChat is missing instead of starting a
		// share.
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
	}
}

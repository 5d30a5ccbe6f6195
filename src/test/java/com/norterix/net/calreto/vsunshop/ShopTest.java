/*
 * Drives the shop's browsing screens under Robolectric and checks what each one shows and asks the
 * server for. Each test starts a screen with its extras and waits through StandIn.waitFor until
 * the list or text it needs has loaded. It then compares visible texts, the parameters recorded
 * for the latest request of a given name (StandIn.received), or rows of a server table
 * (StandIn.table). Taps go through the rows and tap helpers, which both skip the list's header
 * views, and next reads back the screen that a tap started. Tests that need a user call
 * StandIn.signIn before they start the screen.
 */
package com.norterix.net.calreto.vsunshop;

import static com.norterix.net.microsearchclient.hospital.Screens.texts;
import static com.norterix.net.microsearchclient.hospital.Screens.start;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.chat.ChatWithDoctorActivity;
import com.norterix.net.microsearchclient.vsuncircle.selectcity.ActivitySelectCity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import standin.StandIn;

/** The shop's browsing jobs: category, search, detail, collect, pictures, comments, likes and the promotion lists (E1-E4, E7-E12). */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own rule
	 * instance.
	 */
	@Rule
	public final StandIn standIn = new StandIn();

	/** The data rows of a list (without XListView's header and footer). */
	static int rows(ListView list) {
		// The adapter of a list with headers or footers counts those views as well; for example,
		// an XListView with one header, one footer and 2 products reports 4, and rows gives 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Clicks the i-th data row: p moves past the headers, so with one header, row 0 is adapter
	 * position 1. The row view is built fresh from the adapter, and p is passed both as the
	 * position and as the id that performItemClick hands to the list's listener.
	 */
	static void tap(ListView list, int i) {
		int p = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	/**
	 * Robolectric removes the intent from its queue as it returns it, so each call gives the next
	 * started screen, or null if there is none.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** E1: a category's products in the located city, then those of the province picked in the popup; a row opens its detail. */
	@Test
	public void categoryFiltersByRegion() {
		// The located city is stored before the screen starts, so the very first list request
		// already carries its region, which is checked as 110100 below.
		FDSharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "CalreTo", "loc_cityName", "北京市");
		ShopCategoryActivity a = start(ShopCategoryActivity.class, "product_category_id", "1", "category_name", "体检");
		ListView list = a.findViewById(R.id.xlv_projects);
		// Until the network answer has been applied, the list is empty and the asserts below would
		// fail.
		StandIn.waitFor(() -> rows(list) == 2);
		assertEquals("110100", StandIn.received("mall_product_type_list").get("region_id"));
		assertEquals("体检", text(a, R.id.tv_back_public_title));
		// The stored name 北京市 is shown without its 市 suffix.
		assertEquals("北京", text(a, R.id.tv_city));
		assertEquals("[北京协和医院, 北京朝阳医院]", texts(list, R.id.hos_name).toString());

		a.findViewById(R.id.rl_province).performClick();
		// The province picker is a PopupWindow rather than an activity, so it is fetched from the
		// application's shadow as the latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView provinces = popup.getContentView().findViewById(R.id.lv);
		// The row is found by its text, so the test does not depend on the order of the provinces.
		int guangdong = texts(provinces, android.R.id.text1).indexOf("广东");
		// Picking a province requests that province's region, 440000, and resets the city label to
		// 不限, as the asserts below check.
		provinces.performItemClick(null, guangdong, guangdong);
		StandIn.waitFor(() -> rows(list) == 1);
		assertEquals("440000", StandIn.received("mall_product_type_list").get("region_id"));
		assertEquals("广东", text(a, R.id.tv_province));
		assertEquals("不限", text(a, R.id.tv_city));

		// In the seeded data, row 0 of the Guangdong list is product 5.
		tap(list, 0);
		assertEquals("5", next(a).getStringExtra("product_id"));
	}

	/** E2: a keyword search from the keyboard's search key, the price sort turned to descending, then a city picked. */
	@Test
	public void searchesProducts() {
		// The screen is built through a controller rather than start, because later the test has
		// to pause and resume this same activity around the city picker's result.
		ActivityController<SearchProjectActivity> c = Robolectric.buildActivity(SearchProjectActivity.class).setup();
		SearchProjectActivity a = c.get();
		ListView list = a.findViewById(R.id.xlv_search_project);
		// With no keyword the screen lists 5 products, and the search narrows them to 2.
		StandIn.waitFor(() -> rows(list) == 5);
		TextView key = a.findViewById(R.id.et_message);
		key.setText("体检");
		// IME_ACTION_SEARCH plays the keyboard's search key, and that key is what sends the
		// keyword request.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		StandIn.waitFor(() -> rows(list) == 2);
		assertEquals("[北京朝阳医院, 北京协和医院]", texts(list, R.id.tv_hos_name).toString());

		// A tap on the price header flips the sort. The wait watches for the first row to change
		// order, and the assert checks that the request carried price_sort 2.
		a.findViewById(R.id.rl_price).performClick();
		StandIn.waitFor(() -> text(list, 0, R.id.tv_hos_name).equals("北京协和医院"));
		assertEquals("2", StandIn.received("mall_search_product_list").get("price_sort"));
		tap(list, 0);
		assertEquals("1", next(a).getStringExtra("product_id"));

		a.findViewById(R.id.rl_city).performClick();
		// The city picker is started for a result, so its intent is taken from the for-result
		// queue, and the same intent is handed back below to match the request.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		ActivitySelectCity picker = Robolectric.buildActivity(ActivitySelectCity.class, pick).setup().get();
		ListView cities = picker.findViewById(R.id.lv_city);
		int guangzhou = texts(cities, android.R.id.text1).indexOf("广州");
		cities.performItemClick(null, guangzhou, guangzhou);
		// Pausing before receiveResult and resuming after it follows Android's order, where
		// onActivityResult arrives while the caller is paused and onResume runs right after.
		c.pause();
		shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		c.resume();
		// The wait holds until a request with Guangzhou's region, 440100, has been made and its
		// empty answer applied, so zero rows shows the filter worked rather than a list that has
		// not loaded yet.
		StandIn.waitFor(() -> "440100".equals(StandIn.received("mall_search_product_list").get("region_id")) && rows(list) == 0);
		assertEquals("广州", text(a, R.id.tv_city));
	}

	/** E3: a product's detail with its prices, rating and newest comments. */
	@Test
	public void showsProductDetail() {
		// The title text appearing is the sign that the detail answer has been applied to every
		// field checked below.
		ProjectDetailsActivity a = start(ProjectDetailsActivity.class, "product_id", "1");
		StandIn.waitFor(() -> text(a, R.id.tv_project_title).equals("全身体检"));
		assertEquals("¥ 640", text(a, R.id.tv_price));
		assertEquals("医院价: ¥ 800", text(a, R.id.tv_hospital_price));
		assertEquals("3个买家评论", text(a, R.id.tv_review_num));
		assertEquals("4.7 星", text(a, R.id.tv_star_num));
		// The three rows match the 3 buyer comments counted above.
		assertEquals(3, rows(a.findViewById(R.id.lvx_review)));

		a.findViewById(R.id.ll_all_review).performClick();
		// Only the target screen is checked here, not the extras it is given.
		assertEquals(CommentDetailListActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/** E4: collecting needs a login; then the same icon collects and uncollects. */
	@Test
	public void collectsAndUncollects() {
		// Without signIn, a tap on the collect icon starts the login screen instead of sending a
		// request.
		ProjectDetailsActivity guest = start(ProjectDetailsActivity.class, "product_id", "1");
		guest.findViewById(R.id.iv_collect_project).performClick();
		assertEquals("com.norterix.net.microsearchclient.registlogin.LoginActivity", next(guest).getComponent().getClassName());

		// A new screen is started after signIn, and the collect clicks below run on that screen.
		StandIn.signIn();
		ProjectDetailsActivity a = start(ProjectDetailsActivity.class, "product_id", "1");
		StandIn.waitFor(() -> text(a, R.id.tv_project_title).equals("全身体检"));
		a.findViewById(R.id.iv_collect_project).performClick();
		// The toast is the sign that the server has answered, and collected then reads the server
		// table directly.
		StandIn.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, collected());
		// A second tap on the same icon uncollects, so the count falls back to 0.
		a.findViewById(R.id.iv_collect_project).performClick();
		StandIn.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, collected());
	}

	/** How often the seeded user collected product 1 on the server. */
	static long collected() {
		// Counts the matching rows instead of testing for presence, so a duplicate collect row
		// would show up as 2.
		return StandIn.table("mall_collect").stream().filter(c -> "1".equals(c.get("user_id")) && "1".equals(c.get("ci_id"))).count();
	}

	/** E7: the product's pictures; one opens the picture pager at its place. */
	@Test
	public void showsPictureDetail() {
		ProductImgTextDetailActivity a = start(ProductImgTextDetailActivity.class, "product_id", "1");
		android.widget.GridView grid = a.findViewById(R.id.imglv);
		// A GridView has no header rows, so the adapter count is the number of pictures.
		StandIn.waitFor(() -> grid.getAdapter().getCount() == 2);
		// Clicks the image inside cell 1, the second picture, so the pager is expected at index 1
		// with both URLs.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.img_iv).performClick();
		Intent pager = next(a);
		assertEquals(1, pager.getIntExtra("image_index", -1));
		assertEquals(2, pager.getStringArrayExtra("image_urls").length);
	}

	/** E8: the comment counts per star, all comments, then the five-star tab. */
	@Test
	public void showsCommentsByStars() {
		CommentDetailListActivity a = start(CommentDetailListActivity.class, "product_id", "1");
		// Once the total shows 3, the star counts have loaded: 2 five-star plus 1 four-star.
		StandIn.waitFor(() -> text(a, R.id.tv_total).equals("3"));
		assertEquals("2", text(a, R.id.tv_5star_num));
		assertEquals("1", text(a, R.id.tv_4star_num));
		ListView all = a.findViewById(R.id.comment_list);
		StandIn.waitFor(() -> rows(all) == 3);

		// The five-star tab sends a new comment request with search_key 5. The first wait checks
		// that request, and the second waits for its two rows.
		a.findViewById(R.id.ll_5star).performClick();
		StandIn.waitFor(() -> "5".equals(StandIn.received("mall_product_comment_list").get("search_key")));
		StandIn.waitFor(() -> rows(a.findViewById(R.id.comment_list)) == 2);
		assertEquals("[报告出得很快, 检查很细致，医生态度好]", texts(a.findViewById(R.id.comment_list), R.id.tv_review_content).toString());
	}

	/** E9: a logged-in user likes a comment once. */
	@Test
	public void likesACommentOnce() {
		StandIn.signIn();
		CommentDetailListActivity a = start(CommentDetailListActivity.class, "product_id", "1");
		ListView list = a.findViewById(R.id.comment_list);
		StandIn.waitFor(() -> rows(list) == 3);
		// first is the adapter position of data row 0, past the list's headers.
		int first = list.getHeaderViewsCount();
		// The row view is built once and kept, so the waits below watch the same TextView that the
		// click handler changes.
		View row = list.getAdapter().getView(first, null, list);
		TextView praise = row.findViewById(R.id.tv_praise);
		// The loaded count is written with full-width brackets, and after a like the count is
		// written with ASCII brackets; each assert matches its form exactly.
		assertEquals("赞评论（1）", praise.getText().toString());
		praise.performClick();
		StandIn.waitFor(() -> praise.getText().toString().equals("赞评论(2)"));
		// Row 2 of mall_comment is the comment shown first, and its count_approve on the server
		// goes from 1 to 2.
		assertEquals("2", StandIn.table("mall_comment").get(2).get("count_approve"));

		// A second tap must not count again: the screen shows the 您已点赞 toast and the server count
		// stays at 2.
		praise.performClick();
		StandIn.waitFor(() -> "您已点赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", StandIn.table("mall_comment").get(2).get("count_approve"));
	}

	/** E10: this week's offers; a row opens its detail. */
	@Test
	public void listsWeeklyOffers() {
		WeeklyFavorableActivity a = start(WeeklyFavorableActivity.class);
		ListView list = a.findViewById(R.id.xlv_favorable);
		StandIn.waitFor(() -> rows(list) == 2);
		assertEquals("[北京协和医院, 北京口腔医院]", texts(list, R.id.hos_name).toString());
		// Data row 1 is the second offer, product 4.
		tap(list, 1);
		assertEquals("4", next(a).getStringExtra("product_id"));
	}

	/** E11: the flash sale opens on the tab of the server's hour and lists that sale's products. */
	@Test
	public void flashSaleOpensOnTheTabOfTheHour() {
		IntegralPointActivity a = start(IntegralPointActivity.class);
		// The screen builds either the ten o'clock list or the eight o'clock list, so the wait
		// accepts whichever appears.
		StandIn.waitFor(() -> a.findViewById(R.id.ten_list) != null || a.findViewById(R.id.eight_list) != null);
		// The expected tab comes from the test machine's own clock: 10 to 19 o'clock means the ten
		// list and any other hour means the eight list. At 21:00, for example, ten is false and
		// 北京朝阳医院 is expected.
		int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
		boolean ten = hour >= 10 && hour < 20;
		ListView list = a.findViewById(ten ? R.id.ten_list : R.id.eight_list);
		assertTrue(list != null);
		StandIn.waitFor(() -> rows(list) == 1);
		assertEquals(ten ? "上海口腔医院" : "北京朝阳医院", text(list, 0, R.id.hos_name));
	}

	/** E12: today's big-brand hospitals; consulting one opens the chat with its customer service. */
	@Test
	public void listsHospitalsAndConsults() {
		StandIn.signIn();
		TodayMajorActivity a = start(TodayMajorActivity.class);
		ListView list = a.findViewById(R.id.listview);
		StandIn.waitFor(() -> rows(list) == 2);
		assertEquals("[北京协和医院, 上海口腔医院]", texts(list, R.id.hospital_name).toString());
		// The consult button inside the first data row is clicked directly; the row itself gets no
		// item click.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.consult).performClick();
		Intent chat = next(a);
		assertEquals(ChatWithDoctorActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is opened with the hospital's customer-service account, h_xiehe for the first
		// hospital.
		assertEquals("h_xiehe", chat.getStringExtra("account"));
	}
}

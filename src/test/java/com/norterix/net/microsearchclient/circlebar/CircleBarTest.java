/*
 * Robolectric tests of the forum screens. Each test builds one activity and waits until its
 * WebView or list reaches an expected state. It then checks requests and table rows read through
 * StandIn, the cookie set for Constant.HOST, and the activity that a tap or a followed link
 * starts. The private helpers read the WebView's last requested URL, hand a link to the screen's
 * WebViewClient the way a tapped link would be, and turn a web_session row into the expected
 * cookie string.
 */
package com.norterix.net.microsearchclient.circlebar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.constant.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandIn;

import static com.norterix.net.microsearchclient.hospital.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 圈吧: home (D31), an article and its comments (D32), replies (D33), sections and user centres (D34), search (D35), new posts (D36). */
@RunWith(RobolectricTestRunner.class)
public class CircleBarTest {
	/**
	 * Prefix shared by every forum page checked here. Tests append index, articleDetail, category,
	 * userCenter and review.html paths to it.
	 */
	private static final String ARTICLE = "http://127.0.0.1:8866/quanba/index.php/forum/article/";

	/**
	 * JUnit requires a rule field to be public. Every test below runs inside this rule.
	 */
	@Rule
	public final StandIn standIn = new StandIn();

	private static String loaded(Activity a, int webView) {
		// Robolectric's shadow records the last URL handed to loadUrl, so this reads what the
		// screen asked for, not what was rendered.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	/** Follows a link of the page the way the WebView hands it to the screen. */
	private static Intent follow(Activity a, int webView, String url) {
		WebView wv = a.findViewById(webView);
		// The assertion requires the screen's WebViewClient to claim the link by returning true.
		// The returned Intent is null if the client started no activity.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
		return shadowOf(a).getNextStartedActivity();
	}

	private static String session(String user) {
		// Finds the row whose user_id equals user and formats its PHPSESSID as a cookie string.
		// With no match it returns null, so a comparison then expects no cookie.
		for (Map<String, Object> s : StandIn.table("web_session")) {
			if (user.equals(s.get("user_id"))) {
				return "PHPSESSID=" + s.get("PHPSESSID");
			}
		}
		return null;
	}

	private static List<Map<String, Object>> comments() {
		return StandIn.table("forum_comment");
	}

	@Test
	public void forumHomeSignedIn() {
		StandIn.signIn();
		CircleBarMainActivity a = Robolectric.buildActivity(CircleBarMainActivity.class).setup().get();
		// The page load is asynchronous, so the test waits for HEALTH_URL before comparing
		// anything. The session row for user 1 must then be the host cookie.
		StandIn.waitFor(() -> CircleBarMainActivity.HEALTH_URL.equals(loaded(a, R.id.wv_circle)));
		assertEquals(ARTICLE + "index", CircleBarMainActivity.HEALTH_URL);
		assertEquals(StandIn.PHONE, StandIn.received("appLogin").get("phone"));
		assertEquals(session("1"), CookieManager.getInstance().getCookie("http://" + Constant.HOST + "/"));

		a.findViewById(R.id.rl_circle_new).performClick();
		// The tab switch loads NEWS_URL at once and shows the underline of the new tab, so no wait
		// is needed.
		assertEquals(CircleBarMainActivity.NEWS_URL, loaded(a, R.id.wv_circle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_new_line).getVisibility());
		Intent article = follow(a, R.id.wv_circle, ARTICLE + "articleDetail?article_id=2");
		assertEquals(CircleBarCommentActivity.class.getName(), article.getComponent().getClassName());
		// The article id is taken from the link's query and passed on as the article_id extra.
		assertEquals("2", article.getStringExtra("article_id"));
	}

	@Test
	public void readAnArticleAndComment() {
		StandIn.signIn();
		String url = ARTICLE + "articleDetail?article_id=1";
		CircleBarCommentActivity a = Robolectric.buildActivity(CircleBarCommentActivity.class, new Intent()
				.putExtra("article_id", "1").putExtra("article_url", url)).setup().get();
		StandIn.waitFor(() -> url.equals(loaded(a, R.id.wv_circle_bar_comment)));

		((EditText) a.findViewById(R.id.commentedit)).setText("谢谢分享");
		a.findViewById(R.id.commentbtn).performClick();
		// The table starts with one comment, so index 1 is the one just posted under the signed-in
		// user 1.
		StandIn.waitFor(() -> comments().size() == 2);
		assertEquals("1", comments().get(1).get("user_id"));
		assertEquals("谢谢分享", comments().get(1).get("content"));
		StandIn.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

		// A review.html link carrying rid=1 opens the reply screen with rid passed on.
		Intent reply = follow(a, R.id.wv_circle_bar_comment, ARTICLE + "review.html?aid=1&cid=1&rid=1");
		assertEquals(CircleBarReviewActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("1", reply.getStringExtra("rid"));
	}

	@Test
	public void guestRepliesToAComment() {
		// No signIn here, so the reply is saved with an empty user_id. The extra key seesion_id is
		// spelled as the screen reads it.
		CircleBarReviewActivity a = Robolectric.buildActivity(CircleBarReviewActivity.class, new Intent()
				.putExtra("aid", "1").putExtra("cid", "1").putExtra("rid", "1").putExtra("seesion_id", "abc")).setup().get();
		// The title shows the name of the comment author only after the comment being answered has
		// loaded, so typing starts after that.
		StandIn.waitFor(() -> "回复:王芳".equals(((TextView) a.findViewById(R.id.tv_back_circle_title)).getText().toString()));

		((EditText) a.findViewById(R.id.commentedit)).setText("说得对");
		a.findViewById(R.id.tv_review_submit).performClick();
		StandIn.waitFor(a::isFinishing);
		assertEquals("", comments().get(1).get("user_id"));
		assertEquals("1", comments().get(1).get("to_comment_id"));

		// An article id of 99: the request still reaches appReview with a_id 99, but the screen
		// stays open and no row is added. settle is used because the test expects nothing to
		// change.
		CircleBarReviewActivity gone = Robolectric.buildActivity(CircleBarReviewActivity.class, new Intent()
				.putExtra("aid", "99").putExtra("cid", "1").putExtra("rid", "1").putExtra("seesion_id", "abc")).setup().get();
		((EditText) gone.findViewById(R.id.commentedit)).setText("说得对");
		gone.findViewById(R.id.tv_review_submit).performClick();
		StandIn.settle();
		assertEquals("99", StandIn.received("appReview").get("a_id"));
		assertFalse(gone.isFinishing());
		assertEquals(2, comments().size());
	}

	@Test
	public void sectionAndUserCentreForAGuest() {
		String section = ARTICLE + "category?cate_id=1";
		CirclebarCategoryActivity a = Robolectric.buildActivity(CirclebarCategoryActivity.class, new Intent()
				.putExtra("cate_url", section).putExtra("cate_name", "健康问答")).setup().get();
		assertEquals("健康问答", ((TextView) a.findViewById(R.id.tv_back_circle_title)).getText().toString());
		StandIn.waitFor(() -> section.equals(loaded(a, R.id.wv_circlebar_category)));
		// A guest gets the cookie of the web_session row whose user_id is empty.
		assertEquals(session(""), CookieManager.getInstance().getCookie("http://" + Constant.HOST + "/"));

		Intent centre = follow(a, R.id.wv_circlebar_category, ARTICLE + "userCenter?uid=2");
		// The Intent from the link is used as is to build the user centre, which must load that
		// same URL and open articles like the other screens.
		CircleBarPersonCenterActivity c = Robolectric.buildActivity(CircleBarPersonCenterActivity.class, centre).setup().get();
		assertEquals(ARTICLE + "userCenter?uid=2", loaded(c, R.id.wv_person_center));
		assertEquals("1", follow(c, R.id.wv_person_center, ARTICLE + "articleDetail?article_id=1").getStringExtra("article_id"));
	}

	@Test
	public void searchPostsKeepsTheKeywords() {
		SearchPostBarActivity a = Robolectric.buildActivity(SearchPostBarActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_message)).setText("过敏");
		a.findViewById(R.id.btn_search).performClick();
		ListView found = a.findViewById(R.id.search_bar_list);
		StandIn.waitFor(() -> texts(found, R.id.title).size() == 1);
		assertEquals(Arrays.asList("春季过敏怎么办"), texts(found, R.id.title));
		assertEquals(Arrays.asList("1"), texts(found, R.id.number));
		// The click must start the detail screen with the full article URL built from the result's
		// id.
		found.performItemClick(found, 1, 1);
		assertEquals(ARTICLE + "articleDetail?article_id=1", shadowOf(a).getNextStartedActivity().getStringExtra("article_url"));

		SearchPostBarActivity again = Robolectric.buildActivity(SearchPostBarActivity.class).setup().get();
		// Focusing the keyword field of a new search screen opens a popup of earlier keywords. The
		// one just searched is at index 0, and picking it runs the search again.
		again.findViewById(R.id.et_message).requestFocus();
		ListView history = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("过敏", history.getAdapter().getItem(0));
		history.performItemClick(history, 0, 0);
		StandIn.waitFor(() -> texts((ListView) again.findViewById(R.id.search_bar_list), R.id.title).size() == 1);
	}

	@Test
	public void writeANewPost() {
		StandIn.signIn();
		EditCircleBarActivity a = Robolectric.buildActivity(EditCircleBarActivity.class).setup().get();
		// Publishing stays disabled until a section, a title and content are given.
		assertTrue(!a.findViewById(R.id.btn_publish).isEnabled());
		a.findViewById(R.id.tv_title).performClick();
		GridView sections = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv);
		StandIn.waitFor(() -> sections.getAdapter().getCount() == 3);
		// Grid position 1 is the second of three sections, stored as cate_id 2.
		sections.performItemClick(sections, 1, 1);
		assertEquals("育儿交流", a.tv_title.getText().toString());

		((EditText) a.findViewById(R.id.et_title)).setText("宝宝几个月能吃辅食");
		((EditText) a.findViewById(R.id.et_content)).setText("六个月开始，从米粉加起");
		a.findViewById(R.id.btn_publish).performClick();
		StandIn.waitFor(a::isFinishing);
		// Index 1 is the new post, since the table holds one row before; its URL points at the
		// article it created.
		Map<String, Object> post = StandIn.table("circle_bar_post").get(1);
		assertEquals("2", post.get("cate_id"));
		assertEquals("1", post.get("user_id"));
		assertEquals(ARTICLE + "articleDetail?article_id=2", post.get("article_url"));
	}
}

/*
 * Drives four member screens of the hospital project area under Robolectric and checks what each
 * shows and which screen a tap starts, with its extras. Each test signs in when the screen needs a
 * member, starts the activity through the Screens helpers, waits until the list texts match the
 * expected ones, then taps and reads the started intent. The review test also reads the
 * mall_comment table through StandIn after submitting. The grid test builds its own picture list
 * and passes it in as an extra.
 */
package com.norterix.net.microsearchclient.hospital.project;

import static com.norterix.net.microsearchclient.hospital.Screens.rows;
import static com.norterix.net.microsearchclient.hospital.Screens.start;
import static com.norterix.net.microsearchclient.hospital.Screens.started;
import static com.norterix.net.microsearchclient.hospital.Screens.tapRow;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static com.norterix.net.microsearchclient.hospital.Screens.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.norterix.net.calreto.vsunshop.ProjectDetailsActivity;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.friends.img.ImagePagerActivity;
import com.norterix.net.microsearchclient.hospital.FavorableMovableInfor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ProjectTest {
	/**
	 * JUnit only applies rules held in public fields, so the StandIn rule must stay public for
	 * every test here to run under it.
	 */
	@Rule
	public final StandIn standIn = new StandIn();

	/** C12: the hospitals the member follows; one opens its page with the hospital's id. */
	@Test
	public void followedItems() {
		StandIn.signIn();
		Attention a = start(Attention.class);
		AbsListView list = (AbsListView) a.findViewById(R.id.xvl_attention);
		// Waiting on the exact name list means loading has finished and the list holds just that
		// one row before row 0 is read.
		StandIn.waitFor(() -> texts(list, R.id.hos_name).equals(asList("广州妇幼保健院")));
		assertEquals("孕前检查、产科", text(rows(list).get(0), R.id.ad_name));
		tapRow(list, 0);
		Intent page = started(a, FavorableMovableInfor.class);
		// The id is read as a long with 0 as default, so a missing extra fails instead of matching
		// by chance.
		assertEquals(5L, page.getLongExtra("id", 0));
		assertEquals("孕前检查套餐优惠", page.getStringExtra("content"));
	}

	/** C13: the projects the member collected, with how many collected each; one opens the project. */
	@Test
	public void collectedProjects() {
		// Signs in with this phone and the StandIn password rather than the default account, so
		// the collection shown belongs to that account.
		StandIn.signIn("13800000002", StandIn.PASSWORD);
		Collect a = start(Collect.class);
		AbsListView list = (AbsListView) a.findViewById(R.id.collect_lv);
		StandIn.waitFor(() -> texts(list, R.id.title).equals(asList("全身体检", "孕前检查")));
		// Rows follow the order of the awaited titles, so row 1 is the second title; its price and
		// collect count are checked before it is tapped.
		assertEquals("￥480", text(rows(list).get(1), R.id.now_price));
		assertEquals("1人收藏", text(rows(list).get(1), R.id.save_num));
		tapRow(list, 1);
		// The product id travels as a string extra, so it is compared with "5", not the number 5.
		assertEquals("5", started(a, ProjectDetailsActivity.class).getStringExtra("product_id"));
	}

	/** C14: the member's orders; a paid one can be reviewed, an unpaid one can't, nor a project not bought. */
	@Test
	public void ordersAndReview() {
		StandIn.signIn();
		Indent a = start(Indent.class);
		AbsListView list = (AbsListView) a.findViewById(R.id.indent_lv);
		StandIn.waitFor(() -> texts(list, R.id.tv_project_name).equals(asList("全身体检", "超声波洁牙", "烤瓷牙")));
		// Rows follow the awaited project names, which ties the disabled button to row 0 and the
		// enabled one to row 1.
		assertFalse(rows(list).get(0).findViewById(R.id.btn_evaluate_project).isEnabled());
		View paid = rows(list).get(1).findViewById(R.id.btn_evaluate_project);
		assertTrue(paid.isEnabled());
		paid.performClick();
		Intent review = started(a, ProjectReview.class);
		// The review screen receives the order row's id as the string extra ci_id.
		assertEquals("2", review.getStringExtra("ci_id"));

		// Starting ProjectReview with the captured intent gives it exactly the ci_id the order
		// list sent.
		ProjectReview r = start(ProjectReview.class, review);
		((EditText) r.findViewById(R.id.review_et)).setText("洁牙很仔细");
		r.findViewById(R.id.Ok_btn).performClick();
		StandIn.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The newest comment is the table's last entry, hence size minus one; an empty table would
		// throw here.
		Map<String, Object> last = StandIn.table("mall_comment").get(StandIn.table("mall_comment").size() - 1);
		// Comparing two lists checks both columns in one assertion; product_id must equal the
		// ci_id that was passed in.
		assertEquals(asList("2", "洁牙很仔细"), asList(last.get("product_id"), last.get("comment_content")));

		// Here ci_id "3" is passed directly, for a project the member has not bought, and the
		// screen must answer with the refusal toast below.
		ProjectReview notBought = start(ProjectReview.class, "ci_id", "3");
		((EditText) notBought.findViewById(R.id.review_et)).setText("不错");
		notBought.findViewById(R.id.Ok_btn).performClick();
		StandIn.waitFor(() -> "只有购买的用户才能参加评论".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** C15: a project's pictures in a grid; one opens the picture pager at its place. */
	@Test
	public void imageGridOfProject() {
		// Each picture is a map with a "pic" key, which is the shape ImgTextDetail reads from its
		// "pic" extra.
		ArrayList<HashMap<String, Object>> pics = new ArrayList<>();
		for (String p : new String[] {"a.png", "b.png"}) {
			HashMap<String, Object> m = new HashMap<>();
			m.put("pic", "http://127.0.0.1:8866/weixun/data/article/" + p);
			pics.add(m);
		}
		ImgTextDetail a = start(ImgTextDetail.class, "pic", pics);
		AbsListView grid = (AbsListView) a.findViewById(R.id.imglv);
		// Two maps in must give exactly two grid cells.
		assertEquals(2, grid.getAdapter().getCount());
		// The click goes to the cell's image view, not to the row, because the image is what
		// starts the pager.
		rows(grid).get(1).findViewById(R.id.img_iv).performClick();
		Intent pager = started(a, ImagePagerActivity.class);
		// The index is zero-based, so the second picture is 1; the default of -1 makes a missing
		// extra fail.
		assertEquals(1, pager.getIntExtra("image_index", -1));
		// The pager receives every picture URL in list order, not only the one that was tapped.
		assertArrayEquals(new String[] {"http://127.0.0.1:8866/weixun/data/article/a.png",
				"http://127.0.0.1:8866/weixun/data/article/b.png"}, pager.getStringArrayExtra("image_urls"));
	}
}

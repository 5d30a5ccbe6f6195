/*
 * Robolectric tests of the shop's product, order and evaluation screens. They click through real
 * activities, wait for asynchronous work with StandIn.waitFor, and then check screen text, toasts,
 * dialogs and the StandIn tables. The static helpers are shared building blocks: detail opens a
 * loaded product page, pay answers a payment intent with the plugin's own result, find locates a
 * GridView in a view tree, and unpaidList picks the unpaid tab's list out of the pager.
 */
package com.norterix.net.calreto.vsunshop;

import static com.norterix.net.calreto.vsunshop.ShopTest.next;
import static com.norterix.net.calreto.vsunshop.ShopTest.rows;
import static com.norterix.net.microsearchclient.hospital.Screens.start;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.util.BaseApplication;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandIn;

/** Sharing and buying a product, the order list, an order's detail, the payment result and evaluating an order (E5, E6, E13-E16). */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/** Plays Android's part of startActivityForResult: the UnionPay activity the screen started answers it. */
	static void pay(Activity screen) {
		// Takes the next intent the screen started for a result, which also removes it from the
		// shadow's queue, and checks that it targets PayActivity.
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started).setup().get();
		// The result code and intent that the plugin set while being built are delivered back to
		// the screen's onActivityResult.
		shadowOf(screen).receiveResult(started, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
	}

	static ProjectDetailsActivity detail(String product) {
		ProjectDetailsActivity a = start(ProjectDetailsActivity.class, "product_id", product);
		// An empty title means the product has not loaded yet.
		StandIn.waitFor(() -> !text(a, R.id.tv_project_title).isEmpty());
		return a;
	}

	/** E5: the share dialog lists the platforms; WeChat is not installed here, so the share reports failure. */
	@Test
	public void sharesAProduct() {
		ProjectDetailsActivity a = detail("1");
		a.findViewById(R.id.iv_collect_share).performClick();
		// Searches the latest dialog's whole view tree for the platform grid.
		GridView platforms = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertEquals(8, platforms.getCount());
		// Clicks the first platform with a null view; the toast reports that platform's failure,
		// and the dialog closes.
		platforms.performItemClick(null, 0, 0);
		StandIn.waitFor(() -> "WEIXIN 分享失败啦".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Depth-first search that checks v itself first, then each child in order. It returns the
	 * first GridView it meets, or null when there is none.
	 */
	static GridView find(View v) {
		if (v instanceof GridView) {
			return (GridView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				GridView g = find(((android.view.ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}

	/** E6: buying asks to confirm the price, makes an unpaid order for its UnionPay tn, and tells the payment's result. */
	@Test
	public void buysAndPaysWithUnionPay() {
		StandIn.signIn();
		ProjectDetailsActivity a = detail("1");
		a.findViewById(R.id.btn_buy).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog's message carries the price, here 640.
		assertTrue(shadowOf(confirm).getMessage().toString().contains("费用为640元"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both the user_upmp request and the payment intent must exist before the order is read.
		StandIn.waitFor(() -> StandIn.received("user_upmp") != null && shadowOf(a).peekNextStartedActivityForResult() != null);
		// The new order is expected as row index 3 with order_status "1", and the tn it stores is
		// the one handed to the plugin.
		Map<String, Object> order = StandIn.table("mall_order").get(3);
		assertEquals("1", order.get("product_id"));
		assertEquals("1", order.get("order_status"));
		assertEquals(order.get("tn"), shadowOf(a).peekNextStartedActivityForResult().intent.getStringExtra("tn"));

		// The plugin's next answer is set to "success", which the screen reports in a dialog.
		UPPayAssistEx.setNextResultForTest("success");
		pay(a);
		assertEquals("支付成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** E13: the order tabs with their counts; an unpaid order is paid (the plugin answers cancelled) and then cancelled. */
	@Test
	public void ordersByTabPayAndCancel() {
		StandIn.signIn();
		MyOrderActivity a = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		StandIn.waitFor(() -> "(3)".equals(text(a, R.id.tv_all_order_y)));
		assertEquals("(1)", text(a, R.id.tv_hasbuy_y));
		assertEquals("(1)", text(a, R.id.tv_pay_y));
		assertEquals("(1)", text(a, R.id.tv_evaluate_y));

		a.findViewById(R.id.rl_pay).performClick();
		// The unpaid tab's list is found only once its fragment's view is in the pager and has
		// rows.
		StandIn.waitFor(() -> unpaidList(a) != null);
		ListView list = unpaidList(a);
		// Position getHeaderViewsCount is the first data row, since the list's adapter counts
		// header views first.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("未付款", ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());

		row.findViewById(R.id.tv_pay).performClick();
		StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		// The payment request names the unpaid order's number.
		assertEquals("201605010001", StandIn.received("user_upmp").get("upmp_sn"));
		pay(a);
		Intent result = next(a);
		assertEquals(PaySucessActivity.class.getName(), result.getComponent().getClassName());
		// With the plugin answering cancelled, the result screen gets pay_flag 2.
		assertEquals(2, result.getIntExtra("pay_flag", -1));

		// The row was built by getView outside the list, yet its cancel button still acts on the
		// order.
		row.findViewById(R.id.tv_cancel_pay).performClick();
		StandIn.waitFor(() -> "取消订单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(StandIn.table("mall_order").stream().filter(o -> "1".equals(o.get("order_id"))).findAny().orElse(null));
		// Cancelling removes order "1", hides the unpaid count and lowers the total from (3) to
		// (2).
		assertEquals(View.GONE, a.findViewById(R.id.tv_pay_y).getVisibility());
		assertEquals("(2)", text(a, R.id.tv_all_order_y));
	}

	/** The list of the "to pay" tab, once its fragment is on screen. */
	static ListView unpaidList(MyOrderActivity a) {
		android.support.v4.view.ViewPager pager = a.findViewById(R.id.viewpage);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = pager.getChildAt(i).findViewById(R.id.lv);
			// A candidate qualifies when it has an adapter, at least one row, and a first data row
			// whose status reads unpaid.
			if (l != null && l.getAdapter() != null && rows(l) > 0
					&& "未付款".equals(((TextView) l.getAdapter().getView(l.getHeaderViewsCount(), null, l).findViewById(R.id.tv_order_status)).getText().toString())) {
				return l;
			}
		}
		return null;
	}

	/** E14: a consumed order shows its experience password and offers to evaluate it. */
	@Test
	public void showsOrderDetail() {
		// Builds the order from JSON with order_status "3", which the screen shows as consumed and
		// offers to evaluate.
		ShopPro order = JSON.parseObject("{\"order_id\":\"3\",\"order_number\":\"201605030003\",\"order_status\":\"3\",\"order_password\":\"112233\","
				+ "\"product_id\":\"4\",\"product_name\":\"烤瓷牙\",\"product_summary\":\"单颗烤瓷冠\",\"product_category\":\"口腔\",\"favorable\":\"1680\","
				+ "\"hospital_id\":\"4\",\"hospital_name\":\"北京口腔医院\",\"product_pic1\":\"p.jpg\"}", ShopPro.class);
		Intent intent = new Intent().putExtra("data", order).putExtra("order_type", "0");
		OrderDetailsActivity a = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		assertEquals("已消费", text(a, R.id.tv_order_status));
		assertEquals("体验密码: 112233", text(a, R.id.tv_exper_password));
		assertEquals("订单号 201605030003", text(a, R.id.tv_orde_nums));
		assertEquals(View.GONE, a.findViewById(R.id.rl_pay).getVisibility());
		assertEquals("去评价", text(a, R.id.do_what));

		a.findViewById(R.id.do_what).performClick();
		Intent evaluate = next(a);
		assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
		// The evaluate screen receives the order id as a string extra.
		assertEquals("3", evaluate.getStringExtra("order_id"));
	}

	/** E15: the payment result; "返回" closes the shop's screens. */
	@Test
	public void payResultClosesTheShop() {
		StandIn.signIn();
		// The order list is built first, so the test can check that returning from the result
		// screen finishes it too.
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		PaySucessActivity a = Robolectric.buildActivity(PaySucessActivity.class, new Intent().putExtra("pay_flag", 0)).setup().get();
		assertEquals(a.getString(R.string.shop_my_order_pay_sucess), text(a, R.id.tv_back_public_title));
		assertEquals(a.getString(R.string.shop_my_order_pay_sucess_alert), text(a, R.id.tv_content));
		a.findViewById(R.id.tv_vsun_reback).performClick();
		assertTrue(orders.isFinishing());
		assertTrue(a.isFinishing());
		// shopList is a static list on the application class, so it is emptied to keep these
		// activities out of later tests.
		BaseApplication.shopList.clear();
	}

	/** E16: a consumed order's evaluation becomes a comment of its product and the order is evaluated. */
	@Test
	public void evaluatesAnOrder() {
		StandIn.signIn();
		EvaluateActivity a = start(EvaluateActivity.class, "order_id", "3", "product_pic1", "");
		((RatingBar) a.findViewById(R.id.rtb_evaluate)).setRating(4);
		((TextView) a.findViewById(R.id.et_evaluate)).setText("牙齿很自然");
		a.findViewById(R.id.btn_commit).performClick();
		StandIn.waitFor(a::isFinishing);
		// The evaluation is expected as comment row index 4, carrying product "4", the rating 4 as
		// a string, and the text.
		Map<String, Object> comment = StandIn.table("mall_comment").get(4);
		assertEquals("4", comment.get("product_id"));
		assertEquals("4", comment.get("comment_level"));
		assertEquals("牙齿很自然", comment.get("comment_content"));
		// Order row index 2 moves to order_status "5" once evaluated.
		assertEquals("5", StandIn.table("mall_order").get(2).get("order_status"));
	}
}

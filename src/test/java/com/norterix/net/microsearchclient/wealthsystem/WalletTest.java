/*
 * Exercises the wallet screens under Robolectric against the tables kept by the StandIn rule. Each
 * test signs in and starts one screen through Screens.start. It then waits until a view shows
 * loaded data before checking texts, started intents and table rows. The coin assertions all
 * assume a starting balance of 120: sign-in gives 125, a reported task 122, the lottery prize 130,
 * and the gift exchange leaves 20. Started intents are read from the activity's shadow, and each
 * getNextStartedActivity call consumes the intent it returns.
 */
package com.norterix.net.microsearchclient.wealthsystem;

import static com.norterix.net.microsearchclient.hospital.Screens.start;
import static com.norterix.net.microsearchclient.hospital.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import com.norterix.net.microsearchclient.R;
import com.norterix.net.microsearchclient.receiver.PostEveryDayReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import standin.StandIn;

/** The wallet: home, sign-in, tasks, coins for a task, gifts and their exchange, the lottery (E22-E28). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	@Rule
	public final StandIn standIn = new StandIn();

	/**
	 * Builds a fresh view for position i from the adapter instead of reading the child on screen.
	 * This works whether or not the row has been laid out.
	 */
	static View item(AbsListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * The first wallet row. vsun_gold is compared as a string, for example "122".
	 */
	static Map<String, Object> wallet() {
		return StandIn.table("wallet").get(0);
	}

	/** E22: coins, level, tasks and two gifts of each zone; "more" opens a zone's list, the sign-in icon the sign-in. */
	@Test
	public void showsTheWallet() {
		StandIn.signIn();
		VsunWalletActivity a = start(VsunWalletActivity.class, new Intent());
		// Waits on the coin count, which shows that the wallet data has arrived, before reading
		// the other fields.
		StandIn.waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_vusnbi_num).equals("120"));
		View root = a.getWindow().getDecorView();
		assertEquals("等级 2", text(root, R.id.tv_vusn_level));
		// The label holds only the total, "/7", which matches the seven daily tasks listed by
		// EveryDayTaskActivity.
		assertEquals("/7", text(root, R.id.tv_task_total));
		View physical = a.findViewById(R.id.layout_prize_list1);
		assertEquals("保温杯", text(physical.findViewById(R.id.layout_good_one), R.id.tv_goods_name));
		assertEquals("体脂秤", text(physical.findViewById(R.id.layout_good_two), R.id.tv_goods_name));
		View virtual = a.findViewById(R.id.layout_prize_list2);
		// INVISIBLE rather than GONE: the second slot of the virtual zone is hidden but keeps its
		// space.
		assertEquals(View.INVISIBLE, virtual.findViewById(R.id.layout_good_two).getVisibility());

		// "More" in the third zone opens GrifListActivity with present_type 3, the same type
		// listsGiftsOfAType opens. The -1 is only the default for a missing extra.
		a.findViewById(R.id.layout_prize_list3).findViewById(R.id.tv_prize_more).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals(GrifListActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(3, more.getIntExtra("present_type", -1));
		a.findViewById(R.id.iv_sign_in).performClick();
		assertEquals(SignInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** E23: the month's days; today's cell signs in once, for five coins. */
	@Test
	public void signsInToday() {
		StandIn.signIn();
		SignInActivity a = start(SignInActivity.class, new Intent());
		AbsListView grid = a.findViewById(R.id.gv);
		StandIn.waitFor(() -> grid.getAdapter().getCount() > 0);
		Calendar now = Calendar.getInstance();
		// One cell per day of the current month, for example 30 cells in April, so day d sits at
		// index d - 1.
		assertEquals(now.getActualMaximum(Calendar.DATE), grid.getAdapter().getCount());
		assertEquals("120", text(a.getWindow().getDecorView(), R.id.sign_integral));

		// Clicking today's cell signs in, and the balance goes from 120 to 125.
		item(grid, now.get(Calendar.DATE) - 1).performClick();
		StandIn.waitFor(() -> text(a.getWindow().getDecorView(), R.id.sign_integral).equals("125"));
		Dialog pop = ShadowDialog.getLatestDialog();
		assertTrue(text(pop.getWindow().getDecorView(), R.id.tv_sign_text).startsWith("签到成功"));
		// The daily_sign row stores today's date in yyyy-MM-dd form.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), StandIn.table("daily_sign").get(0).get("date"));
	}

	/** E24: the daily tasks, the one done today in its own look. */
	@Test
	public void listsDailyTasks() {
		StandIn.signIn();
		// Reporting task 9 before the screen opens leaves one integral_record row. The screen then
		// shows that task as finished and the balance as 125.
		new PostEveryDayTaskUtils(RuntimeEnvironment.getApplication()).postEveryDayTask(RuntimeEnvironment.getApplication(), "9");
		StandIn.waitFor(() -> StandIn.table("integral_record").size() == 1);
		EveryDayTaskActivity a = start(EveryDayTaskActivity.class, new Intent());
		AbsListView grid = a.findViewById(R.id.xgv_every_day_task);
		// A finished task shows its name in tv_every_task_name_finish, and an unfinished one in
		// tv_every_task_name.
		StandIn.waitFor(() -> grid.getAdapter().getCount() == 7);
		assertEquals("在线半小时", text(item(grid, 2), R.id.tv_every_task_name));
		assertEquals("发布一个提问", text(item(grid, 0), R.id.tv_every_task_name_finish));
		StandIn.waitFor(() -> text(a.getWindow().getDecorView(), R.id.tv_vusnbi_num).equals("125"));
	}

	/** E25: another part reports a task done (here through the receiver); the member earns its coins. */
	@Test
	public void reportsATaskForCoins() {
		StandIn.signIn();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The explicit intent goes straight to PostEveryDayReceiver. Task 13 raises the balance
		// from 120 to 122.
		app.sendBroadcast(new Intent(app, PostEveryDayReceiver.class).putExtra("taskId", "13"));
		StandIn.waitFor(() -> "122".equals(wallet().get("vsun_gold")));
		assertEquals("1", StandIn.received("record_integral").get("revenue_type"));
	}

	/** E26: the gifts of one type; a gift's button opens its detail. */
	@Test
	public void listsGiftsOfAType() {
		StandIn.signIn();
		// present_type 3 decides both the title and which gifts are listed.
		GrifListActivity a = start(GrifListActivity.class, new Intent().putExtra("present_type", 3));
		AbsListView grid = a.findViewById(R.id.can_content_view);
		StandIn.waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("优惠卷列表", text(a.getWindow().getDecorView(), R.id.tv_back_public_title));
		assertEquals("洁牙优惠券", text(item(grid, 1), R.id.tv_name));
		// The two spaces before the count are part of the expected label.
		assertEquals("剩余礼品数  0", text(item(grid, 1), R.id.tv_surplus_count));
		// Exchanging the first gift passes its id, "4", and the same type 3 on to the detail
		// screen.
		item(grid, 0).findViewById(R.id.tv_exchange).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals("4", detail.getStringExtra("present_id"));
		assertEquals(3, detail.getIntExtra("present_type", -1));
	}

	/** E27: a gift's detail, the exchange form, and the exchange paid in coins. */
	@Test
	public void exchangesAGift() {
		StandIn.signIn();
		// The same chang_or_commit button is clicked twice: first it opens the exchange form
		// titled for physical gifts, then it submits the filled form.
		GrifDetailsActivty a = start(GrifDetailsActivty.class, new Intent().putExtra("present_id", "1").putExtra("present_type", 1));
		View root = a.getWindow().getDecorView();
		StandIn.waitFor(() -> text(root, R.id.tv_name).equals("保温杯"));
		a.findViewById(R.id.chang_or_commit).performClick();
		assertEquals("实物礼品兑换", text(root, R.id.tv_back_public_title));
		((TextView) a.findViewById(R.id.et_name)).setText("张三");
		((TextView) a.findViewById(R.id.et_tel)).setText("13800000001");
		((TextView) a.findViewById(R.id.et_qq_address)).setText("北京市东城区1号");
		a.findViewById(R.id.chang_or_commit).performClick();
		// peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
		// below still receives it.
		StandIn.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent result = shadowOf(a).getNextStartedActivity();
		assertEquals(ExchangeResultActivity.class.getName(), result.getComponent().getClassName());
		// The balance drops from 120 to 20, which is a price of 100 coins.
		assertEquals("20", wallet().get("vsun_gold"));
		assertEquals("北京市东城区1号", StandIn.table("present_exchange").get(0).get("shipping_address"));

		// The result screen is built with the very intent the detail screen started.
		ExchangeResultActivity done = start(ExchangeResultActivity.class, result);
		assertEquals("恭喜你！兑换成功", text(done.getWindow().getDecorView(), R.id.tv_top));
	}

	/** E28: the prize grid and winners; the centre cell draws, the light stops on the prize the server drew. */
	@Test
	public void drawsTheLottery() {
		StandIn.signIn();
		LotteryActivity a = start(LotteryActivity.class, new Intent());
		AbsListView grid = a.findViewById(R.id.gv);
		View root = a.getWindow().getDecorView();
		// Waits for the nine cells and the winners text together before reading the chance count.
		StandIn.waitFor(() -> grid.getAdapter().getCount() == 9 && text(root, R.id.tv_awards).contains("小王5个微寻币"));
		assertEquals("3", text(root, R.id.tv_count));
		// probability is stored as a string. Only prize set 3 gets "1" and every other set gets
		// "0".
		for (Map<String, Object> p : StandIn.table("prize")) { // this draw wins the 10 coins
			p.put("probability", "3".equals(p.get("prize_set_id")) ? "1" : "0");
		}
		Adapter cells = grid.getAdapter();
		// With nine cells in a 3 by 3 grid, position 4 is the centre cell, the one that starts the
		// draw.
		grid.performItemClick(cells.getView(4, null, grid), 4, 4);
		grid.performItemClick(cells.getView(4, null, grid), 4, 4); // a second tap while it spins
		// The longer wait gives the light time to run before the result dialog shows.
		StandIn.waitFor(20000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("恭喜您抽中10个微寻币", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
		// Two taps cost one chance, from 3 to 2, and the wallet gains only the one prize, from 120
		// to 130. So the tap made while spinning drew nothing.
		assertEquals("2", text(root, R.id.tv_count));
		assertEquals("130", StandIn.table("wallet").get(0).get("vsun_gold"));
	}
}

package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server endpoints (stubs/) of the wallet: coins (微寻币), daily sign-in (5 coins a day),
 * daily tasks (each pays its coins once a day), gifts bought with coins and the lottery.
 * <p>
 * Tables: wallet (user_id, vsun_gold, grade, lottery_count); daily_sign (user_id, date
 * yyyy-MM-dd); daily_task (integral_description_id, task_description, vsun_gold);
 * integral_record (user_id, integral_description_id, revenue_type, vsun_gold, date); present
 * (present_id, present_type "1" physical / "2" virtual / "3" coupon, present_name, present_pic,
 * price, grade, surplus_count, exchange_count, introduction); present_exchange (user_id,
 * present_id, shipping_name, phone, shipping_address, qq_code); prize (prize_set_id 1..8,
 * prize_name, prize_pic, probability, prize_text, prize_inquire); award (user_id, nickname,
 * prize_set_id, prize_name).
 */
public final class WealthApi implements StandInServer.Area {
	private static final int SIGN_GOLD = 5;
	private static final Random RANDOM = new Random();
	/** A prize of coins, by its name. */
	private static final Pattern COINS = Pattern.compile("(\\d+)个微寻币");

	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("vsun_wallet_index", WealthApi::index);
		e.put("get_daily_task_list", WealthApi::tasks);
		e.put("record_integral", WealthApi::record);
		e.put("get_daily_sign_list", WealthApi::signs);
		e.put("daily_sign", WealthApi::sign);
		e.put("get_present_list", r -> r.page("list", "total_page", r.where(StandInServer.table("present"), "present_type"), 0, true));
		e.put("get_present_detail", WealthApi::present);
		e.put("get_present_exchange", WealthApi::exchange);
		e.put("get_prize_list", r -> Request.ok().fluentPut("lottery_count", wallet(r).getString("lottery_count"))
				.fluentPut("list", StandInServer.table("prize")));
		e.put("get_awards_list", r -> Request.ok().fluentPut("list", StandInServer.table("award")));
		e.put("awards_record", WealthApi::draw);
	}

	/** The member's wallet, made empty on first use. */
	private static JSONObject wallet(Request r) throws Exception {
		String user = r.member().getString("member_id");
		JSONObject w = StandInServer.find("wallet", "user_id", user);
		if (w == null) {
			w = new JSONObject(true).fluentPut("user_id", user).fluentPut("vsun_gold", "0").fluentPut("grade", "1").fluentPut("lottery_count", "0");
			StandInServer.table("wallet").add(w);
		}
		return w;
	}

	private static void earn(JSONObject wallet, int gold) {
		wallet.put("vsun_gold", String.valueOf(wallet.getIntValue("vsun_gold") + gold));
	}

	/** The member's records of today. */
	private static List<JSONObject> today(String user) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject i : StandInServer.table("integral_record")) {
			if (user.equals(i.getString("user_id")) && ShopApi.today().equals(i.getString("date"))) {
				out.add(i);
			}
		}
		return out;
	}

	private static Set<String> doneToday(String user) {
		Set<String> done = new HashSet<>();
		for (JSONObject i : today(user)) {
			done.add(i.getString("integral_description_id"));
		}
		return done;
	}

	/** Coins, grade, coins earned today, tasks done today of all, and the gifts. */
	private static Object index(Request r) throws Exception {
		JSONObject w = wallet(r);
		int gold = 0;
		for (JSONObject i : today(w.getString("user_id"))) {
			gold += i.getIntValue("vsun_gold");
		}
		Set<String> done = doneToday(w.getString("user_id"));
		done.retainAll(taskIds());
		return Request.ok().fluentPut("vsun_gold", w.getString("vsun_gold")).fluentPut("grade", w.getString("grade"))
				.fluentPut("today_gold", String.valueOf(gold)).fluentPut("task_total", String.valueOf(StandInServer.table("daily_task").size()))
				.fluentPut("accomplish_task", String.valueOf(done.size())).fluentPut("present_list", StandInServer.table("present"));
	}

	private static Set<String> taskIds() {
		Set<String> ids = new HashSet<>();
		for (JSONObject t : StandInServer.table("daily_task")) {
			ids.add(t.getString("integral_description_id"));
		}
		return ids;
	}

	/** The daily tasks, is_complete "1" for those the member did today. */
	private static Object tasks(Request r) throws Exception {
		Set<String> done = doneToday(wallet(r).getString("user_id"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject t : StandInServer.table("daily_task")) {
			rows.add(((JSONObject) t.clone()).fluentPut("is_complete", done.contains(t.getString("integral_description_id")) ? "1" : "0"));
		}
		return Request.ok().fluentPut("list", rows);
	}

	/** A task done: its coins, once a day (-10003 when already paid today or unknown). */
	private static Object record(Request r) throws Exception {
		r.need("integral_description_id");
		JSONObject w = wallet(r);
		JSONObject task = StandInServer.find("daily_task", "integral_description_id", r.get("integral_description_id"));
		if (task == null || doneToday(w.getString("user_id")).contains(r.get("integral_description_id"))) {
			throw new Request.Fail("-10003");
		}
		StandInServer.table("integral_record").add(new JSONObject(true).fluentPut("user_id", w.getString("user_id"))
				.fluentPut("integral_description_id", r.get("integral_description_id")).fluentPut("revenue_type", r.get("revenue_type"))
				.fluentPut("vsun_gold", task.getString("vsun_gold")).fluentPut("date", ShopApi.today()));
		earn(w, task.getIntValue("vsun_gold"));
		return Request.ok().fluentPut("vsun_gold", w.getString("vsun_gold"));
	}

	/** The days of year/month the member signed in on ({date: day, is_sign "1"}), and the coins. */
	private static Object signs(Request r) throws Exception {
		JSONObject w = wallet(r);
		String month = String.format("%s-%02d-", r.get("year"), Request.number(r.get("month"), 0, 0));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject s : StandInServer.table("daily_sign")) {
			if (w.getString("user_id").equals(s.getString("user_id")) && s.getString("date").startsWith(month)) {
				rows.add(new JSONObject(true).fluentPut("date", String.valueOf(Integer.parseInt(s.getString("date").substring(8))))
						.fluentPut("is_sign", "1"));
			}
		}
		return Request.ok().fluentPut("vsun_gold", w.getString("vsun_gold")).fluentPut("list", rows);
	}

	/** Signs the member in for today (-10003 when already signed): SIGN_GOLD coins. */
	private static Object sign(Request r) throws Exception {
		JSONObject w = wallet(r);
		JSONObject s = new JSONObject(true).fluentPut("user_id", w.getString("user_id")).fluentPut("date", ShopApi.today());
		if (StandInServer.table("daily_sign").contains(s)) {
			throw new Request.Fail("-10003");
		}
		StandInServer.table("daily_sign").add(s);
		earn(w, SIGN_GOLD);
		return Request.ok().fluentPut("vsun_gold", w.getString("vsun_gold")).fluentPut("sign_present", "");
	}

	private static JSONObject presentRow(Request r) throws Exception {
		r.need("present_id");
		JSONObject p = StandInServer.find("present", "present_id", r.get("present_id"));
		if (p == null) {
			throw new Request.Fail("-10003");
		}
		return p;
	}

	private static Object present(Request r) throws Exception {
		return Request.ok().fluentPut("detail", presentRow(r)).fluentPut("vsun_gold", wallet(r).getString("vsun_gold"));
	}

	/** Exchanges coins for a gift that is left, when the member has the coins and the grade (-10003 otherwise). */
	private static Object exchange(Request r) throws Exception {
		r.need("shipping_name", "phone");
		JSONObject p = presentRow(r);
		JSONObject w = wallet(r);
		if (p.getIntValue("surplus_count") <= 0 || w.getIntValue("vsun_gold") < p.getIntValue("price")
				|| w.getIntValue("grade") < p.getIntValue("grade")) {
			throw new Request.Fail("-10003");
		}
		earn(w, -p.getIntValue("price"));
		p.put("surplus_count", String.valueOf(p.getIntValue("surplus_count") - 1));
		p.put("exchange_count", String.valueOf(p.getIntValue("exchange_count") + 1));
		StandInServer.table("present_exchange").add(new JSONObject(true).fluentPut("user_id", w.getString("user_id"))
				.fluentPut("present_id", p.getString("present_id")).fluentPut("shipping_name", r.get("shipping_name"))
				.fluentPut("phone", r.get("phone")).fluentPut("shipping_address", r.get("shipping_address")).fluentPut("qq_code", r.get("qq_code")));
		return Request.ok();
	}

	/**
	 * One draw (-10003 with no draws left): a prize by the prizes' probabilities, coins going into the wallet;
	 * award_count is the draws left.
	 */
	private static Object draw(Request r) throws Exception {
		JSONObject w = wallet(r);
		if (w.getIntValue("lottery_count") <= 0) {
			throw new Request.Fail("-10003");
		}
		List<JSONObject> prizes = StandInServer.table("prize");
		double total = 0;
		for (JSONObject p : prizes) {
			total += p.getDoubleValue("probability");
		}
		double at = RANDOM.nextDouble() * total;
		JSONObject won = prizes.get(prizes.size() - 1);
		for (JSONObject p : prizes) {
			at -= p.getDoubleValue("probability");
			if (at < 0) {
				won = p;
				break;
			}
		}
		w.put("lottery_count", String.valueOf(w.getIntValue("lottery_count") - 1));
		Matcher coins = COINS.matcher(won.getString("prize_name"));
		if (coins.matches()) {
			earn(w, Integer.parseInt(coins.group(1)));
		}
		StandInServer.table("award").add(0, new JSONObject(true).fluentPut("user_id", w.getString("user_id"))
				.fluentPut("nickname", r.member().getString("member_nickname")).fluentPut("prize_set_id", won.getString("prize_set_id"))
				.fluentPut("prize_name", won.getString("prize_name")));
		return Request.ok().fluentPut("prize_set_id", won.getString("prize_set_id")).fluentPut("award_count", w.getString("lottery_count"));
	}
}

package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in server endpoints (stubs/) of the shop: products by category and region, search, detail,
 * pictures, comments and their likes, collecting, the weekly and flash-sale lists, the big-brand
 * hospitals, buying (the UnionPay tn), the order list, cancelling and evaluating an order. The
 * shop pages from 0 (page "0" is the first page).
 * <p>
 * Tables: mall_product (product_id, product_category_id, product_category, province_id, city_id,
 * hospital_id, hospital_name, product_name, product_summary, introduction, promotions,
 * product_pic1, product_pic1s, original, favorable, share_url, source "1" weekly / "2" flash sale,
 * spike_type "0" the 10:00 sale / "1" the 20:00 sale, list_ad [{ad_pic}], list_pic [{pic}]);
 * mall_comment (cir_id, product_id, user_id, nickname, comment_time in seconds, comment_level 1-5,
 * comment_content, count_approve, list_pic [{comment_pic}]); mall_comment_approve (cir_id,
 * user_id); mall_collect (user_id, ci_id); mall_hospital (hospital_id, hospital_name,
 * hospital_logo, hospital_address, customer, customer_id); mall_order (order_id, order_number,
 * user_id, product_id, order_status "1" unpaid, "2" paid, "3" consumed, "4" refunded, "5"
 * evaluated, order_password, favorable, tn).
 */
public final class ShopApi implements StandInServer.Area {
	private static final Random RANDOM = new Random();

	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("mall_product_type_list", r -> r.page("list", "total_page", products(r, r.where(StandInServer.table("mall_product"), "product_category_id")), 0, true));
		e.put("mall_search_product_list", ShopApi::search);
		e.put("mall_product_detail", ShopApi::detail);
		e.put("mall_product_pic_word", r -> Request.ok().fluentPut("list", product(r.get("product_id")).get("list_pic")));
		e.put("mall_product_comment_list", ShopApi::comments);
		e.put("mall_comment_is_approve", r -> approved(r) ? fail("-10003") : Request.ok());
		e.put("mall_approve_comment", ShopApi::approve);
		e.put("ci_collection", ShopApi::collect);
		e.put("mall_product_list", r -> r.page("list", "total_page", r.where(StandInServer.table("mall_product"), "source", "spike_type"), 0, true)
				.fluentPut("sys_time", String.valueOf(System.currentTimeMillis() / 1000)));
		e.put("mall_hospital_list", r -> r.page("list", "total_page", StandInServer.table("mall_hospital"), 0, true));
		e.put("user_upmp", ShopApi::pay);
		e.put("mall_my_order_list", ShopApi::orders);
		e.put("mall_cancel_order", ShopApi::cancel);
		e.put("mall_order_comment", ShopApi::evaluate);
	}

	static Object fail(String state) throws Request.Fail {
		throw new Request.Fail(state);
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The products of region_id (a province or a city; all when none or "0", 不限, is sent). */
	private static List<JSONObject> products(Request r, List<JSONObject> rows) {
		String region = r.get("region_id");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : rows) {
			if (region == null || region.isEmpty() || "0".equals(region) || region.equals(p.getString("province_id")) || region.equals(p.getString("city_id"))) {
				out.add(p);
			}
		}
		return out;
	}

	private static JSONObject product(String id) throws Request.Fail {
		JSONObject p = StandInServer.find("mall_product", "product_id", id);
		if (p == null) {
			throw new Request.Fail("-10003");
		}
		return p;
	}

	/** Products whose name, summary or hospital holds search_key, by price: price_sort "1" up, "2" down. */
	private static Object search(Request r) throws Exception {
		List<JSONObject> rows = new ArrayList<>(products(r, r.search(StandInServer.table("mall_product"), "search_key",
				"product_name", "product_summary", "hospital_name")));
		Comparator<JSONObject> byPrice = Comparator.comparingDouble(p -> p.getDoubleValue("favorable"));
		rows.sort("2".equals(r.get("price_sort")) ? byPrice.reversed() : byPrice);
		return r.page("list", "total_page", rows, 0, true);
	}

	private static List<JSONObject> commentsOf(String productId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : StandInServer.table("mall_comment")) {
			if (productId.equals(c.getString("product_id"))) {
				out.add(c);
			}
		}
		out.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("comment_time")).reversed());
		return out;
	}

	/** The product with its comment count, average level, banners, newest comments and whether user_id collected it. */
	private static Object detail(Request r) throws Exception {
		JSONObject p = product(r.get("product_id"));
		List<JSONObject> comments = commentsOf(p.getString("product_id"));
		double sum = 0;
		for (JSONObject c : comments) {
			sum += c.getDoubleValue("comment_level");
		}
		JSONObject detail = ((JSONObject) p.clone()).fluentPut("comment_count", String.valueOf(comments.size()))
				.fluentPut("average", String.format(java.util.Locale.ROOT, "%.1f", comments.isEmpty() ? 0 : sum / comments.size()))
				.fluentPut("current_user_is_col", collected(r.get("user_id"), p.getString("product_id")) ? "1" : "0");
		return Request.ok().fluentPut("detail", detail).fluentPut("list_ad", p.get("list_ad"))
				.fluentPut("list_comment", new ArrayList<>(comments.subList(0, Math.min(3, comments.size()))));
	}

	private static boolean collected(String user, String product) {
		return user != null && !user.isEmpty()
				&& StandInServer.table("mall_collect").contains(new JSONObject().fluentPut("user_id", user).fluentPut("ci_id", product));
	}

	/** search_key "" all comments, "1".."5" those of that level; order_count has the count of each level. */
	private static Object comments(Request r) throws Exception {
		List<JSONObject> all = commentsOf(String.valueOf(r.get("product_id")));
		int[] counts = new int[6];
		for (JSONObject c : all) {
			counts[Math.max(0, Math.min(5, c.getIntValue("comment_level")))]++;
		}
		JSONObject count = new JSONObject(true).fluentPut("total_count", String.valueOf(all.size()));
		String[] names = {"", "count_one", "count_two", "count_three", "count_four", "count_five"};
		for (int i = 1; i <= 5; i++) {
			count.put(names[i], String.valueOf(counts[i]));
		}
		String level = r.get("search_key");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : all) {
			if (level == null || level.isEmpty() || level.equals(c.getString("comment_level"))) {
				rows.add(c);
			}
		}
		try {
			return r.page("list", "total_page", rows, 0, true).fluentPut("order_count", count);
		} catch (Request.Fail f) {
			return new JSONObject(true).fluentPut("state", "-10003").fluentPut("order_count", count);
		}
	}

	private static boolean approved(Request r) throws Exception {
		r.need("cir_id");
		String user = r.member().getString("member_id");
		return StandInServer.table("mall_comment_approve").contains(new JSONObject().fluentPut("cir_id", r.get("cir_id")).fluentPut("user_id", user));
	}

	/** Likes a comment once per member; approve_count is its new count. */
	private static Object approve(Request r) throws Exception {
		if (approved(r)) {
			throw new Request.Fail("-10003");
		}
		JSONObject c = StandInServer.find("mall_comment", "cir_id", r.get("cir_id"));
		if (c == null) {
			throw new Request.Fail("-10003");
		}
		StandInServer.table("mall_comment_approve").add(new JSONObject().fluentPut("cir_id", r.get("cir_id"))
				.fluentPut("user_id", r.member().getString("member_id")));
		c.put("count_approve", String.valueOf(c.getIntValue("count_approve") + 1));
		return Request.ok().fluentPut("approve_count", c.getString("count_approve"));
	}

	/** Collects the product ci_id ("10001"), or uncollects it when collected ("10002"). */
	private static Object collect(Request r) throws Exception {
		r.need("ci_id");
		String user = r.member().getString("member_id");
		product(r.get("ci_id"));
		boolean added = StandInServer.toggle("mall_collect", new JSONObject().fluentPut("user_id", user).fluentPut("ci_id", r.get("ci_id")));
		return new JSONObject().fluentPut("state", added ? "10001" : "10002");
	}

	/**
	 * The UnionPay transaction number of an order: of the unpaid order upmp_sn, or of a new unpaid
	 * order of product ci_id at the product's own price.
	 */
	private static Object pay(Request r) throws Exception {
		String user = r.member().getString("member_id");
		JSONObject order;
		if (r.get("upmp_sn") != null && !r.get("upmp_sn").isEmpty()) {
			order = StandInServer.find("mall_order", "order_number", r.get("upmp_sn"));
			if (order == null || !user.equals(order.getString("user_id")) || !"1".equals(order.getString("order_status"))) {
				throw new Request.Fail("-10003");
			}
		} else {
			r.need("ci_id");
			JSONObject p = product(r.get("ci_id"));
			order = StandInServer.insert("mall_order", "order_id", new JSONObject(true).fluentPut("order_number",
					new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", RANDOM.nextInt(10000)))
					.fluentPut("user_id", user).fluentPut("product_id", p.getString("product_id")).fluentPut("order_status", "1")
					.fluentPut("order_password", "").fluentPut("favorable", p.getString("favorable")));
		}
		order.put("tn", String.format("%021d", Math.abs(RANDOM.nextLong()) % 1000000000000000000L));
		return Request.ok().fluentPut("tn", order.getString("tn"));
	}

	/** The member's orders of order_type ("0" all, "1" paid, "2" unpaid, "3" to evaluate), newest first, with the count of each kind. */
	private static Object orders(Request r) throws Exception {
		String user = r.member().getString("member_id");
		String status = new String[] {"", "2", "1", "3"}[Math.max(0, Math.min(3, Request.number(r.get("order_type"), 0, 0)))];
		int[] counts = new int[6];
		List<JSONObject> rows = new ArrayList<>();
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject o : StandInServer.table("mall_order")) {
			if (user.equals(o.getString("user_id"))) {
				mine.add(0, o);
				counts[Math.max(0, Math.min(5, o.getIntValue("order_status")))]++;
			}
		}
		for (JSONObject o : mine) {
			if (status.isEmpty() || status.equals(o.getString("order_status"))) {
				JSONObject p = StandInServer.find("mall_product", "product_id", o.getString("product_id"));
				JSONObject row = (JSONObject) o.clone();
				for (String k : new String[] {"product_name", "product_summary", "product_category", "product_pic1", "product_pic1s",
						"hospital_id", "hospital_name"}) {
					row.put(k, p == null ? "" : p.getString(k));
				}
				rows.add(row);
			}
		}
		JSONObject answer;
		try {
			answer = r.page("list", "total_page", rows, 0, true);
		} catch (Request.Fail f) {
			answer = new JSONObject(true).fluentPut("state", f.state);
		}
		return answer.fluentPut("pay_count", counts[2]).fluentPut("wait_pay_count", counts[1])
				.fluentPut("wait_comment_count", counts[3]).fluentPut("total_count", mine.size());
	}

	private static JSONObject order(Request r, String status) throws Exception {
		r.need("order_id");
		JSONObject o = StandInServer.find("mall_order", "order_id", r.get("order_id"));
		if (o == null || !r.member().getString("member_id").equals(o.getString("user_id")) || !status.equals(o.getString("order_status"))) {
			throw new Request.Fail("-10003");
		}
		return o;
	}

	/** Cancels (removes) one of the member's unpaid orders. */
	private static Object cancel(Request r) throws Exception {
		StandInServer.table("mall_order").remove(order(r, "1"));
		return Request.ok();
	}

	/** Evaluates one of the member's consumed orders: its comment goes to the product, the order becomes "5". */
	private static Object evaluate(Request r) throws Exception {
		r.need("comment_level", "comment_content");
		JSONObject o = order(r, "3");
		JSONObject member = r.member();
		StandInServer.insert("mall_comment", "cir_id", new JSONObject(true).fluentPut("product_id", o.getString("product_id"))
				.fluentPut("user_id", member.getString("member_id")).fluentPut("nickname", member.getString("member_nickname"))
				.fluentPut("comment_time", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("comment_level", r.get("comment_level"))
				.fluentPut("comment_content", r.get("comment_content")).fluentPut("count_approve", "0").fluentPut("list_pic", new JSONArray()));
		o.put("order_status", "5");
		return Request.ok();
	}
}

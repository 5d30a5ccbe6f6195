package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints (stubs/) of hospitals: the hospital lists (near, hot, popular,
 * discount, keyword; the newer interfaceNew forms and the older interface forms), pay-per-click
 * charges of paid listings, hospital detail, following a hospital, its products, promotions and
 * doctor team, and the member's followed hospitals, collected and bought projects and project
 * comments. Tables: hos_hospital (hospital_id, names, province_id/city_id, subject_id, hot,
 * popularity, favorable, is_pay/admin_id, customer chat account), hos_follow (user_id,
 * hospital_id), hos_promotion, hos_click_pay (the charges received); the projects are the shop's
 * mall_product, mall_collect, mall_order and mall_comment. Lists asked by "page" count it from 0.
 */
public final class HospitalApi implements StandInServer.Area {
	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("regionHospitalNew", r -> r.page("list", "total_page", hospitals(r, "region_id", null), 0, false));
		e.put("recommendHospital", r -> r.page("list", "total_page", hospitals(r, "region_id", "1"), 0, false));
		e.put("searchHospital", r -> r.page("list", "total_page", hospitals(r, "region_id", r.get("tag")), 0, false));
		e.put("keywordHospitalSortNew", r -> r.page("list", "total_page", keyword(r, hospitals(r, "pro_id", null)), 0, false));
		e.put("region_hospital_sort", r -> r.page("list", "total_page", hospitals(r, "province_id", null), 0, false));
		e.put("default_hospital_sort", r -> r.page("list", "total_page", hospitals(r, null, "1"), 0, false));
		e.put("recommended_hospital_list", r -> r.page("list", "total_page", hospitals(r, "area_id", r.get("tag")), 0, false));
		e.put("keyword_hospital_sort", r -> r.page("list", "total_page", keyword(r, hospitals(r, "province_id", null)), 0, false));
		for (String pay : new String[] {"region_hospital_user_click_pay", "default_hospital_user_click_pay",
				"keyword_hospital_user_click_pay"}) {
			e.put(pay, r -> clickPay(r, pay, "admin_id"));
		}
		e.put("hospital_detail", HospitalApi::detail);
		e.put("ci_attention", HospitalApi::follow);
		e.put("get_doc_list_by_hospital", r -> r.page("list", "total_page", DoctorApi.rows(r.where(StandInServer.table("doc_doctor"), "hospital_id")), 0, false));
		e.put("mall_hospital_product_list", r -> r.page("list", "total_page", r.where(StandInServer.table("mall_product"), "hospital_id"), 0, false));
		e.put("promotions_list", r -> r.page("list", "total_page", r.where(StandInServer.table("hos_promotion"), "hospital_id"), 0, false));
		e.put("my_ci_attention_list", HospitalApi::followed);
		e.put("my_ci_collection_list", HospitalApi::collected);
		e.put("my_ci_buy_list", HospitalApi::bought);
		e.put("ci_comment", HospitalApi::comment);
	}

	/** A filter value the app sends for "any": nothing, "0" or "null". */
	static boolean any(String value) {
		return value == null || value.isEmpty() || "0".equals(value) || "null".equals(value);
	}

	/** A row is in a region when its province or city is the one asked. */
	static boolean inRegion(JSONObject row, String region) {
		return any(region) || region.equals(row.getString("province_id")) || region.equals(row.getString("city_id"));
	}

	/**
	 * The hospitals of the department subject_id in the region of parameter regionKey; kind "1"
	 * keeps the hot ones, "2" orders by popularity, "3" keeps those with a discount.
	 */
	private static List<JSONObject> hospitals(Request r, String regionKey, String kind) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject h : StandInServer.table("hos_hospital")) {
			if ((any(r.get("subject_id")) || r.get("subject_id").equals(h.getString("subject_id")))
					&& (regionKey == null || inRegion(h, r.get(regionKey)))
					&& (!"1".equals(kind) || "1".equals(h.getString("hot")))
					&& (!"3".equals(kind) || "1".equals(h.getString("favorable")))) {
				out.add(row(h));
			}
		}
		if ("2".equals(kind)) {
			out.sort((a, b) -> b.getIntValue("popularity") - a.getIntValue("popularity"));
		}
		return out;
	}

	/** The hospitals whose name, address or projects hold the text of msg. */
	private static List<JSONObject> keyword(Request r, List<JSONObject> rows) throws Request.Fail {
		r.need("msg");
		return r.search(rows, "msg", "hospital_name", "address", "project");
	}

	/** A hospital as the app reads it: the chat account and head picture under each name it uses. */
	private static JSONObject row(JSONObject h) {
		JSONObject row = (JSONObject) h.clone();
		row.put("customer_account", h.getString("customer"));
		row.put("hospital_head_thumbnail", h.getString("hospital_pic"));
		row.put("head_thumb_thumbnail", h.getString("hospital_pic"));
		row.put("key_id", h.getString("admin_id"));
		return row;
	}

	/** Keeps the charge of one click on a paid listing (of a hospital by admin_id, of a doctor by doctor_id). */
	static Object clickPay(Request r, String kind, String payerKey) throws Request.Fail {
		r.need(payerKey);
		JSONObject charge = new JSONObject(true).fluentPut("kind", kind).fluentPut(payerKey, r.get(payerKey))
				.fluentPut("member_id", r.get("member_id")).fluentPut("IP", r.get("IP")).fluentPut("keyword_id", r.get("keyword_id"));
		StandInServer.insert("hos_click_pay", "pay_id", charge);
		return Request.ok();
	}

	private static Object detail(Request r) throws Request.Fail {
		r.need("hospital_id");
		JSONObject h = StandInServer.find("hos_hospital", "hospital_id", r.get("hospital_id"));
		if (h == null) {
			throw new Request.Fail("-10003");
		}
		JSONObject row = row(h);
		boolean follows = StandInServer.table("hos_follow")
				.contains(new JSONObject().fluentPut("user_id", r.get("user_id")).fluentPut("hospital_id", h.getString("hospital_id")));
		row.put("current_user_is_attention", follows ? "1" : "0");
		List<JSONObject> list = new ArrayList<>();
		list.add(row);
		return Request.ok().fluentPut("hospital_detail", list);
	}

	/** Toggles following: 10001 now followed, 10002 no longer. */
	private static Object follow(Request r) throws Request.Fail {
		JSONObject member = r.member();
		r.need("hospital_id");
		if (StandInServer.find("hos_hospital", "hospital_id", r.get("hospital_id")) == null) {
			throw new Request.Fail("-10003");
		}
		boolean added = StandInServer.toggle("hos_follow", new JSONObject()
				.fluentPut("user_id", member.getString("member_id")).fluentPut("hospital_id", r.get("hospital_id")));
		return new JSONObject().fluentPut("state", added ? "10001" : "10002");
	}

	private static Object followed(Request r) throws Request.Fail {
		String user = r.member().getString("member_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : StandInServer.table("hos_follow")) {
			JSONObject h = StandInServer.find("hos_hospital", "hospital_id", f.getString("hospital_id"));
			if (user.equals(f.getString("user_id")) && h != null) {
				rows.add(new JSONObject(true).fluentPut("hospital_id", h.getString("hospital_id"))
						.fluentPut("hospital_name", h.getString("hospital_name")).fluentPut("title", h.getString("project"))
						.fluentPut("introduce", h.getString("introduce")).fluentPut("small_pic", h.getString("hospital_pic")));
			}
		}
		return r.page("cia_list", "total_page", rows, 0, false);
	}

	private static Object collected(Request r) throws Request.Fail {
		String user = r.member().getString("member_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : StandInServer.table("mall_collect")) {
			JSONObject p = StandInServer.find("mall_product", "product_id", c.getString("ci_id"));
			if (user.equals(c.getString("user_id")) && p != null) {
				int saved = 0;
				for (JSONObject other : StandInServer.table("mall_collect")) {
					saved += p.getString("product_id").equals(other.getString("ci_id")) ? 1 : 0;
				}
				rows.add(new JSONObject(true).fluentPut("ci_id", p.getString("product_id")).fluentPut("title", p.getString("product_name"))
						.fluentPut("now_price", p.getString("favorable")).fluentPut("save_num", String.valueOf(saved))
						.fluentPut("ad_pic_s", p.getString("product_pic1")));
			}
		}
		return r.page("cic_list", "total_page", rows, 0, false);
	}

	/** The member's project orders; qn is the consumption code a paid order has. */
	private static Object bought(Request r) throws Request.Fail {
		String user = r.member().getString("member_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : StandInServer.table("mall_order")) {
			JSONObject p = StandInServer.find("mall_product", "product_id", o.getString("product_id"));
			if (user.equals(o.getString("user_id")) && p != null) {
				rows.add(new JSONObject(true).fluentPut("ci_id", p.getString("product_id")).fluentPut("title", p.getString("product_name"))
						.fluentPut("qn", o.getString("order_password")).fluentPut("upmp_sn", o.getString("order_number"))
						.fluentPut("now_price", o.getString("favorable")).fluentPut("ad_pic_s", p.getString("product_pic1")));
			}
		}
		return r.page("cib_list", "total_page", rows, 0, false);
	}

	/** Only a member with a paid order of the project may comment on it (-10004 otherwise). */
	private static Object comment(Request r) throws Request.Fail {
		JSONObject member = r.member();
		r.need("ci_id", "content");
		boolean bought = false;
		for (JSONObject o : StandInServer.table("mall_order")) {
			bought |= member.getString("member_id").equals(o.getString("user_id")) && r.get("ci_id").equals(o.getString("product_id"))
					&& !any(o.getString("order_password"));
		}
		if (!bought) {
			throw new Request.Fail("-10004");
		}
		StandInServer.insert("mall_comment", "cir_id", new JSONObject(true).fluentPut("product_id", r.get("ci_id"))
				.fluentPut("user_id", member.getString("member_id")).fluentPut("nickname", member.getString("member_nickname"))
				.fluentPut("comment_time", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("comment_level", "5")
				.fluentPut("comment_content", r.get("content")).fluentPut("count_approve", "0").fluentPut("list_pic", new ArrayList<>()));
		return Request.ok();
	}
}

package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints (stubs/) of drugstores and pharmacists: services, stores near a place
 * (filtered by services and a keyword, nearest first), store and pharmacist details, their ratings,
 * follows. Tables: "drugstore_service" (service_id, service_name, service_img), "drugstore"
 * (yp_drugstore_id, name, address, latitude, longitude, logo, ad_img, tel, services "1,2"), "pharmacist"
 * (yp_pharmacist_id, yp_drugstore_id, pharmacist_name, head_portrait, advisory_count, tel), "appraisal"
 * (common_id, appraisal_type 0 store / 1 pharmacist, user_id, add_user_name, head_portrait_thumb,
 * appraisal_scale whole stars, appraisal_content, add_time), "drugstore_attention" (user_id, common_id,
 * type 3 store / else pharmacist). Pages count from 0; an empty page is -10003.
 */
public final class DrugstoreApi implements StandInServer.Area {

	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("getDrugstoreServiceList", r -> Request.ok().fluentPut("service_list", StandInServer.table("drugstore_service")));
		e.put("getDrugstoreList", DrugstoreApi::stores);
		e.put("getDrugstoreDetail", DrugstoreApi::store);
		e.put("getAppraisalList", r -> r.page("appraisal_list", "total_page", appraisals(r.get("common_id"), r.get("appraisal_type")), 0, true));
		e.put("getPharmacistList", DrugstoreApi::pharmacists);
		e.put("getPharmacistDetail", r -> {
			r.need("pharmacist_id");
			JSONObject p = StandInServer.find("pharmacist", "yp_pharmacist_id", r.get("pharmacist_id"));
			if (p == null) {
				throw new Request.Fail("-10003");
			}
			return Request.ok().fluentPut("list", pharmacist(p).fluentPut("tel", p.getString("tel")));
		});
		e.put("setAttentionDrugstoreOrPharmacist", DrugstoreApi::follow);
		e.put("setAppraisal", DrugstoreApi::rate);
	}

	/** The ratings of a store (type "0") or pharmacist ("1"), newest first. */
	private static List<JSONObject> appraisals(String commonId, String type) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : StandInServer.table("appraisal")) {
			if (a.getString("common_id").equals(commonId) && a.getString("appraisal_type").equals(type)) {
				rows.add(0, a);
			}
		}
		return rows;
	}

	/** total_count and total_scale (the mean of the whole stars, one decimal) of a rated one. */
	private static JSONObject rated(JSONObject row, String commonId, String type) {
		List<JSONObject> rows = appraisals(commonId, type);
		double sum = 0;
		for (JSONObject a : rows) {
			sum += a.getDoubleValue("appraisal_scale");
		}
		return row.fluentPut("total_count", String.valueOf(rows.size()))
				.fluentPut("total_scale", String.valueOf(rows.isEmpty() ? 0 : Math.round(sum * 10 / rows.size()) / 10.0));
	}

	private static JSONArray services(JSONObject store, boolean named) {
		JSONArray list = new JSONArray();
		for (String id : store.getString("services").split(",")) {
			JSONObject s = StandInServer.find("drugstore_service", "service_id", id);
			if (s != null) {
				JSONObject row = new JSONObject(true).fluentPut("service_img", s.getString("service_img"));
				list.add(named ? row.fluentPut("service_name", s.getString("service_name")) : row);
			}
		}
		return list;
	}

	static JSONObject listed(JSONObject store) {
		JSONObject row = new JSONObject(true);
		for (String k : new String[] {"yp_drugstore_id", "name", "logo", "latitude", "longitude"}) {
			row.put(k, store.getString(k));
		}
		return rated(row, store.getString("yp_drugstore_id"), "0").fluentPut("service_list", services(store, false));
	}

	/** Stores offering every service of service_list, whose name or address holds msg, nearest first. */
	private static Object stores(Request r) throws Exception {
		List<String> wanted = r.get("service_list") == null ? new ArrayList<>() : Arrays.asList(r.get("service_list").split(","));
		final double lat = Double.parseDouble(r.get("latitude"));
		final double lng = Double.parseDouble(r.get("longitude"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject store : r.search(StandInServer.table("drugstore"), "msg", "name", "address")) {
			if (Arrays.asList(store.getString("services").split(",")).containsAll(wanted)) {
				rows.add(listed(store));
			}
		}
		rows.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
		return r.page("drugstore_list", "total_page", rows, 0, true);
	}

	private static double distance(JSONObject store, double lat, double lng) {
		double dLat = store.getDoubleValue("latitude") - lat;
		double dLng = (store.getDoubleValue("longitude") - lng) * Math.cos(Math.toRadians(lat));
		return dLat * dLat + dLng * dLng;
	}

	private static boolean follows(String userId, String commonId, boolean store) {
		for (JSONObject a : StandInServer.table("drugstore_attention")) {
			if (a.getString("user_id").equals(userId) && a.getString("common_id").equals(commonId)
					&& "3".equals(a.getString("type")) == store) {
				return true;
			}
		}
		return false;
	}

	/** The store with its ratings, pharmacists and services; attention_type for the user_id sent. */
	private static Object store(Request r) throws Exception {
		r.need("drugstore_id");
		JSONObject store = StandInServer.find("drugstore", "yp_drugstore_id", r.get("drugstore_id"));
		if (store == null) {
			throw new Request.Fail("-10003");
		}
		String id = store.getString("yp_drugstore_id");
		int fans = 0;
		for (JSONObject a : StandInServer.table("drugstore_attention")) {
			fans += id.equals(a.getString("common_id")) && "3".equals(a.getString("type")) ? 1 : 0;
		}
		JSONArray pharmacists = new JSONArray();
		for (JSONObject p : StandInServer.table("pharmacist")) {
			if (id.equals(p.getString("yp_drugstore_id"))) {
				pharmacists.add(pharmacist(p));
			}
		}
		JSONObject detail = rated(new JSONObject(true), id, "0");
		for (String k : new String[] {"yp_drugstore_id", "name", "address", "latitude", "longitude", "logo", "ad_img", "tel"}) {
			detail.put(k, store.getString(k));
		}
		String user = r.get("user_id");
		return Request.ok().fluentPut("list", detail.fluentPut("fans_count", String.valueOf(fans))
				.fluentPut("attention_type", user != null && follows(user, id, true) ? "1" : "0")
				.fluentPut("appraisal_list", appraisals(id, "0")).fluentPut("pharmacist_list", pharmacists)
				.fluentPut("service_list", services(store, true)));
	}

	static JSONObject pharmacist(JSONObject p) {
		JSONObject store = StandInServer.find("drugstore", "yp_drugstore_id", p.getString("yp_drugstore_id"));
		JSONObject row = new JSONObject(true);
		for (String k : new String[] {"yp_pharmacist_id", "head_portrait", "pharmacist_name", "advisory_count"}) {
			row.put(k, p.getString(k));
		}
		return rated(row.fluentPut("drugstrore_name", store.getString("name")), p.getString("yp_pharmacist_id"), "1");
	}

	/** All pharmacists, or those of drugstore_id; msg in the name or the store's name. */
	private static Object pharmacists(Request r) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		String store = r.get("drugstore_id");
		for (JSONObject p : StandInServer.table("pharmacist")) {
			if (store == null || store.equals(p.getString("yp_drugstore_id"))) {
				rows.add(pharmacist(p));
			}
		}
		return r.page("pharmacist_list", "total_page", r.search(rows, "msg", "pharmacist_name", "drugstrore_name"), 0, true);
	}

	/** attention_type "1" follows, "0" stops; type "3" is a store, another a pharmacist. */
	private static Object follow(Request r) throws Exception {
		String userId = r.member().getString("member_id");
		r.need("common_id", "type", "attention_type");
		boolean store = "3".equals(r.get("type"));
		if (follows(userId, r.get("common_id"), store) != "1".equals(r.get("attention_type"))) {
			StandInServer.toggle("drugstore_attention", new JSONObject(true).fluentPut("user_id", userId)
					.fluentPut("common_id", r.get("common_id")).fluentPut("type", r.get("type")));
		}
		return Request.ok();
	}

	/** A rating of whole stars (the app sends "4.0"), with an optional text. */
	private static Object rate(Request r) throws Exception {
		JSONObject member = r.member();
		r.need("common_id", "appraisal_type", "appraisal_scale");
		StandInServer.table("appraisal").add(new JSONObject(true).fluentPut("common_id", r.get("common_id"))
				.fluentPut("appraisal_type", r.get("appraisal_type")).fluentPut("user_id", member.getString("member_id"))
				.fluentPut("add_user_name", member.getString("member_nickname"))
				.fluentPut("head_portrait_thumb", member.getString("member_head_thumbnail"))
				.fluentPut("appraisal_scale", String.valueOf(Request.number(r.get("appraisal_scale"), 0, 0)))
				.fluentPut("appraisal_content", r.get("appraisal_content") == null ? "" : r.get("appraisal_content"))
				.fluentPut("add_time", String.valueOf(System.currentTimeMillis() / 1000)));
		return Request.ok();
	}
}

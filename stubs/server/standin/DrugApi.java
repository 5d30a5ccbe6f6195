package standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints (stubs/) of the drug catalogue: the three-level categories, the drugs
 * of the platform ("远程", type "2") or of the drugstores (any other type), a drug's detail with
 * the drugstore's pharmacists or with the stores that sell it, nearest first, and its
 * instructions page. Pages from 0.
 * <p>
 * Tables: drug_category (category_id, category "1".."3", common_id = the category above,
 * category_name, icon_default, icon_select); drug (yp_drug_id, drug_name, pack_pic, specification,
 * manufacturer, drug_category "1" prescription / "2" OTC, drug_type "3" Chinese patent / "4"
 * Western / "5" Chinese, indications, price, category_tiny_id, category_tiny_name, instructions);
 * drugstore_drug (yp_drugstore_drug_id, yp_drugstore_id, yp_drug_id, price); the stores and
 * pharmacists are DrugstoreApi's, listed as it lists them.
 */
public final class DrugApi implements StandInServer.Area {
	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("getDrugCategoryList", r -> {
			List<JSONObject> rows = r.where(StandInServer.table("drug_category"), "category", "common_id");
			return rows.isEmpty() ? ShopApi.fail("-10003") : Request.ok().fluentPut("category_list", rows);
		});
		e.put("getDrugLibraryList", DrugApi::library);
		e.put("getDrugstoreDrugDetail", DrugApi::storeDrug);
		e.put("getVsunDrugDetail", DrugApi::vsunDrug);
		e.put("getDrugInstructions", DrugApi::instructions);
	}

	private static JSONObject drug(String id) throws Request.Fail {
		JSONObject d = StandInServer.find("drug", "yp_drug_id", id);
		if (d == null) {
			throw new Request.Fail("-10003");
		}
		return d;
	}

	private static JSONObject storeDrugRow(String id) throws Request.Fail {
		JSONObject s = StandInServer.find("drugstore_drug", "yp_drugstore_drug_id", id);
		if (s == null) {
			throw new Request.Fail("-10003");
		}
		return s;
	}

	/**
	 * The platform's drugs (type "2") or the drugstores' (of drugstore_id when sent), whose name or
	 * maker holds msg, of the tiny category (by id or name) and drug_category / drug_type when sent.
	 * A drugstore's drug is listed under its yp_drugstore_drug_id.
	 */
	private static Object library(Request r) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		if ("2".equals(r.get("type"))) {
			rows.addAll(StandInServer.table("drug"));
		} else {
			String store = r.get("drugstore_id");
			for (JSONObject s : StandInServer.table("drugstore_drug")) {
				if (store == null || store.isEmpty() || store.equals(s.getString("yp_drugstore_id"))) {
					rows.add(((JSONObject) drug(s.getString("yp_drug_id")).clone()).fluentPut("yp_drug_id", s.getString("yp_drugstore_drug_id"))
							.fluentPut("price", s.getString("price")));
				}
			}
		}
		rows = r.where(r.search(rows, "msg", "drug_name", "manufacturer"), "category_tiny_id", "category_tiny_name", "drug_category", "drug_type");
		return r.page("druglibrary_list", "total_page", rows, 0, true);
	}

	/** A drugstore's drug with that store's pharmacists. */
	private static Object storeDrug(Request r) throws Exception {
		JSONObject s = storeDrugRow(r.get("drugstore_drug_id"));
		List<JSONObject> pharmacists = new ArrayList<>();
		for (JSONObject p : StandInServer.table("pharmacist")) {
			if (s.getString("yp_drugstore_id").equals(p.getString("yp_drugstore_id"))) {
				pharmacists.add(DrugstoreApi.pharmacist(p));
			}
		}
		JSONObject list = ((JSONObject) drug(s.getString("yp_drug_id")).clone()).fluentPut("price", s.getString("price"))
				.fluentPut("yp_drugstore_drug_id", s.getString("yp_drugstore_drug_id"))
				.fluentPut("yp_drugstore_id", s.getString("yp_drugstore_id")).fluentPut("pharmacist_list", pharmacists);
		return Request.ok().fluentPut("list", list);
	}

	/** A platform drug with the drugstores that sell it, nearest to longitude/latitude first when they are sent. */
	private static Object vsunDrug(Request r) throws Exception {
		JSONObject d = drug(r.get("vsun_drug_id"));
		List<JSONObject> stores = new ArrayList<>();
		for (JSONObject s : StandInServer.table("drugstore_drug")) {
			JSONObject store = StandInServer.find("drugstore", "yp_drugstore_id", s.getString("yp_drugstore_id"));
			if (d.getString("yp_drug_id").equals(s.getString("yp_drug_id")) && store != null) {
				stores.add(DrugstoreApi.listed(store).fluentPut("address", store.getString("address")).fluentPut("tel", store.getString("tel")));
			}
		}
		try {
			double lat = Double.parseDouble(r.get("latitude")), lng = Double.parseDouble(r.get("longitude"));
			stores.sort(Comparator.comparingDouble(s -> Math.hypot(s.getDoubleValue("latitude") - lat, s.getDoubleValue("longitude") - lng)));
		} catch (Exception noPlace) {
			// without the user's place the stores keep their order
		}
		JSONObject list = ((JSONObject) d.clone()).fluentPut("yp_vsun_drug_id", d.getString("yp_drug_id"))
				.fluentPut("Loca_drugstore_list", stores);
		return Request.ok().fluentPut("list", list);
	}

	/** The instructions of drug_id (a platform drug for type "2", else a drugstore's) as a page; html_path is its address. */
	private static Object instructions(Request r) throws Exception {
		r.need("drug_id");
		JSONObject d = drug("2".equals(r.get("type")) ? r.get("drug_id") : storeDrugRow(r.get("drug_id")).getString("yp_drug_id"));
		String path = "/weixun/data/drug/instructions_" + d.getString("yp_drug_id") + ".html";
		String page = "<html><head><meta charset=\"utf-8\"><title>" + d.getString("drug_name") + "</title></head><body><h3>"
				+ d.getString("drug_name") + "</h3><p>" + d.getString("instructions") + "</p></body></html>";
		StandInServer.keepFile(path, page.getBytes(StandardCharsets.UTF_8));
		return Request.ok().fluentPut("html_path", "http://127.0.0.1:" + StandInServer.PORT + path);
	}
}

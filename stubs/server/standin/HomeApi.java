package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server endpoints (stubs/) of the start and the main tabs: the home tab (vsunIndex), the
 * mall home (mall_index), the web session of a banner page (acquire_user_id), the team page
 * (wx_team), a news page (news_detail), and the legacy home: banners of a department
 * (hospital_ad), star doctors (doctor_star_list) and star hospitals (hospital_star_list).
 * <p>
 * Tables: vsun_group (circles: vsun_group_id, vsun_group_name, head_portrait, group_jid,
 * member_count, is_ongoing "1" while a talk runs, speech_title, speech_star_time in seconds),
 * group_attention (user_id, vsun_group_id: who follows which circle), circle_bar_post,
 * wechat_article (the health articles), home_ad; mall_ad, mall_category, mall_recommend,
 * mall_promotion (a region_id of "" shows in every region); team, news; web_session
 * (PHPSESSID, user_id); department_ad (subject_id, big_pic, is_empty, hospital_id), star_doctor,
 * star_hospital.
 */
public final class HomeApi implements StandInServer.Area {
	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("vsunIndex", HomeApi::index);
		e.put("mall_index", HomeApi::mallIndex);
		e.put("acquire_user_id", HomeApi::webSession);
		e.put("wx_team", r -> Request.ok().fluentPut("list", StandInServer.table("team")));
		e.put("news_detail", HomeApi::news);
		e.put("hospital_ad", r -> Request.ok().fluentPut("list", r.where(StandInServer.table("department_ad"), "subject_id")));
		e.put("doctor_star_list", r -> Request.ok().fluentPut("list", StandInServer.table("star_doctor")).fluentPut("listo", new ArrayList<>()));
		e.put("hospital_star_list", r -> Request.ok().fluentPut("list", StandInServer.table("star_hospital")));
	}

	/**
	 * Talks going on now, talks to come (not going on, start in the future, soonest first), the
	 * circles with the most members, the circles user_id follows (none for a guest), and the
	 * circle-bar posts, health articles and banners.
	 */
	private static Object index(Request r) {
		List<JSONObject> live = new ArrayList<>(), coming = new ArrayList<>(), followed = new ArrayList<>();
		long now = System.currentTimeMillis() / 1000;
		String user = r.get("user_id");
		for (JSONObject g : StandInServer.table("vsun_group")) {
			if ("1".equals(g.getString("is_ongoing"))) {
				live.add(g);
			} else if (g.getLongValue("speech_star_time") > now) {
				coming.add(g);
			}
			if (user != null && !user.isEmpty() && follows(user, g.getString("vsun_group_id"))) {
				followed.add(((JSONObject) g.clone()).fluentPut("group_name", g.getString("vsun_group_name")));
			}
		}
		coming.sort(Comparator.comparingLong(g -> g.getLongValue("speech_star_time")));
		List<JSONObject> hot = new ArrayList<>(StandInServer.table("vsun_group"));
		hot.sort(Comparator.comparingLong((JSONObject g) -> g.getLongValue("member_count")).reversed());
		return Request.ok().fluentPut("list_zzyj", live).fluentPut("list_yjyg", coming).fluentPut("list_zrq", hot)
				.fluentPut("list_wdgz", followed).fluentPut("list_qb", StandInServer.table("circle_bar_post"))
				.fluentPut("list_wxyy", StandInServer.table("wechat_article")).fluentPut("list_ad", StandInServer.table("home_ad"));
	}

	private static boolean follows(String user, String group) {
		for (JSONObject a : StandInServer.table("group_attention")) {
			if (user.equals(a.getString("user_id")) && group.equals(a.getString("vsun_group_id"))) {
				return true;
			}
		}
		return false;
	}

	/** The mall home of region_id: its banners and recommendations (all regions' when none is sent). */
	private static Object mallIndex(Request r) {
		return Request.ok().fluentPut("list_ad", region(r, "mall_ad")).fluentPut("list_cpfl", StandInServer.table("mall_category"))
				.fluentPut("list_tj", region(r, "mall_recommend")).fluentPut("list_cxlb", StandInServer.table("mall_promotion"));
	}

	private static List<JSONObject> region(Request r, String table) {
		String region = r.get("region_id");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : StandInServer.table(table)) {
			String rowRegion = row.getString("region_id");
			if (region == null || region.isEmpty() || rowRegion == null || rowRegion.isEmpty() || rowRegion.equals(region)) {
				out.add(row);
			}
		}
		return out;
	}

	/** A new web session of member user_id (-10003 for an unknown one), handed over as the PHPSESSID cookie. */
	private static Object webSession(Request r) throws Exception {
		r.need("user_id");
		if (StandInServer.find("member", "member_id", r.get("user_id")) == null) {
			throw new Request.Fail("-10003");
		}
		String id = UUID.randomUUID().toString().replace("-", "");
		StandInServer.table("web_session").add(new JSONObject(true).fluentPut("PHPSESSID", id).fluentPut("user_id", r.get("user_id")));
		r.cookies.put("PHPSESSID", id);
		return Request.ok();
	}

	private static Object news(Request r) throws Exception {
		r.need("news_id");
		JSONObject news = StandInServer.find("news", "news_id", r.get("news_id"));
		if (news == null) {
			throw new Request.Fail("-10004");
		}
		return ((JSONObject) news.clone()).fluentPut("state", "10001");
	}
}

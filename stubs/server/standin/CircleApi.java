package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints (stubs/) of the circles (圈子) and their lectures: the lists by flag
 * (1 live lectures, 2 hot, 3 managed, 4 followed), recommended circles, search, create, the
 * circle's card and its settings, handing the admin over, the lectures of a circle, applying to
 * give one, lecture notices and the teachers one may invite as host.
 * <p>
 * Tables: vsun_group (a circle: vsun_group_id, group_jid, group_name, user_id = its admin,
 * head_portrait, group_introduction, group_number, member_count, is_ongoing, add_time in ms),
 * vsun_group_member and group_attention (who is in / follows a circle; both count as the
 * circle's people), speech_lecture (lectures_apply_id, vsun_group_id, user_id = host,
 * host_source "1" doctor / "2" user, speakers and doctor_speakers (ids, comma separated),
 * speech_title, speech_summary, speech_star_time and speech_end_time in seconds, is_ongoing),
 * qa_doctor (the doctors a lecture may invite).
 */
public final class CircleApi implements StandInServer.Area {
	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("getVsunGroupListByFlag", CircleApi::byFlag);
		e.put("recommendGroupList", CircleApi::recommended);
		e.put("queryVsunGroupList", CircleApi::search);
		e.put("createVsunGroup", CircleApi::create);
		e.put("openVsunGroupCard", CircleApi::card);
		e.put("openVsunGroup", CircleApi::settings);
		e.put("editVsunGroup", CircleApi::edit);
		e.put("transferVsunGroup", CircleApi::transfer);
		e.put("applyLecturesList", CircleApi::lectures);
		e.put("applyLectures", CircleApi::apply);
		e.put("getLectureTrailerList", CircleApi::notices);
		e.put("inviteTeacher", CircleApi::teachers);
	}

	private static JSONObject circle(Request r) throws Request.Fail {
		r.need("vsun_group_id");
		JSONObject g = StandInServer.find("vsun_group", "vsun_group_id", r.get("vsun_group_id"));
		if (g == null) {
			throw new Request.Fail("-10003");
		}
		return g;
	}

	private static String name(JSONObject g) {
		String name = g.getString("group_name");
		return name == null || name.isEmpty() ? g.getString("vsun_group_name") : name;
	}

	/** The circle's admin, members and followers, admin first. */
	static List<String> people(JSONObject g) {
		String id = g.getString("vsun_group_id");
		LinkedHashSet<String> ids = new LinkedHashSet<>();
		if (g.getString("user_id") != null && !g.getString("user_id").isEmpty()) {
			ids.add(g.getString("user_id"));
		}
		for (String table : new String[] {"vsun_group_member", "group_attention"}) {
			for (JSONObject m : StandInServer.table(table)) {
				if (id.equals(m.getString("vsun_group_id"))) {
					ids.add(m.getString("user_id"));
				}
			}
		}
		return new ArrayList<>(ids);
	}

	static String nickname(String memberId) {
		JSONObject m = StandInServer.find("member", "member_id", memberId);
		return m == null ? "" : m.getString("member_nickname");
	}

	private static String head(String memberId) {
		JSONObject m = StandInServer.find("member", "member_id", memberId);
		return m == null ? "" : m.getString("member_head_thumbnail");
	}

	/** A circle as the lists show it, for user (is_attention: user is one of its people). */
	private static JSONObject row(JSONObject g, String user) {
		JSONObject row = (JSONObject) g.clone();
		row.put("group_name", name(g));
		row.put("head_portrait_thumb", g.getString("head_portrait"));
		row.put("current_count", g.getString("member_count"));
		row.put("is_attention", people(g).contains(user) ? "1" : "0");
		row.put("host_nickname", "");
		for (JSONObject l : StandInServer.table("speech_lecture")) {
			if (l.getString("vsun_group_id").equals(g.getString("vsun_group_id")) && "1".equals(l.getString("is_ongoing"))) {
				row.put("host_nickname", host(l));
				row.put("speech_title", l.getString("speech_title"));
			}
		}
		return row;
	}

	private static JSONObject header(JSONObject g) {
		return new JSONObject(true).fluentPut("group_name", name(g)).fluentPut("group_number", g.getString("group_number"))
				.fluentPut("group_introduction", g.getString("group_introduction")).fluentPut("head_portrait", g.getString("head_portrait"));
	}

	/** flag 1: lectures going on; 2: all, most members first; 3: those user manages; 4: those user is in or follows (-10003 for none). */
	private static Object byFlag(Request r) throws Exception {
		String user = r.member().getString("member_id");
		String flag = r.get("flag");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : StandInServer.table("vsun_group")) {
			boolean admin = user.equals(g.getString("user_id"));
			if ("1".equals(flag) && "1".equals(g.getString("is_ongoing")) || "2".equals(flag) || "3".equals(flag) && admin
					|| "4".equals(flag) && !admin && people(g).contains(user)) {
				rows.add(row(g, user));
			}
		}
		if ("2".equals(flag)) {
			rows.sort(Comparator.comparingLong((JSONObject g) -> g.getLongValue("member_count")).reversed());
		}
		if (rows.isEmpty() && ("3".equals(flag) || "4".equals(flag))) {
			throw new Request.Fail("-10003");
		}
		return r.page("list", "total_page", rows, 0, false).fluentPut("count", rows.size());
	}

	/** Circles user is not in and does not follow. */
	private static Object recommended(Request r) throws Exception {
		String user = r.member().getString("member_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : StandInServer.table("vsun_group")) {
			if (!people(g).contains(user)) {
				rows.add(row(g, user));
			}
		}
		return r.page("list", "total_page", rows, 0, false);
	}

	/** Circles whose name or number holds msg. */
	private static Object search(Request r) throws Exception {
		String user = r.member().getString("member_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : StandInServer.table("vsun_group")) {
			rows.add(row(g, user));
		}
		return r.page("list", "total_page", r.search(rows, "msg", "group_name", "group_number"), 0, false);
	}

	/** A new circle with user as its admin; its head is the uploaded head_portrait. */
	private static Object create(Request r) throws Exception {
		String user = r.member().getString("member_id");
		r.need("group_name", "group_jid");
		String head = r.keep("head_portrait", "/weixun/data/group_head/", r.get("group_jid") + ".jpg");
		JSONObject g = StandInServer.insert("vsun_group", "vsun_group_id", new JSONObject(true)
				.fluentPut("group_jid", r.get("group_jid")).fluentPut("group_name", r.get("group_name"))
				.fluentPut("vsun_group_name", r.get("group_name")).fluentPut("user_id", user)
				.fluentPut("head_portrait", head == null ? "" : CenterApi.BASE + head)
				.fluentPut("group_introduction", r.get("group_introduction") == null ? "" : r.get("group_introduction"))
				.fluentPut("member_count", "1").fluentPut("is_ongoing", "0").fluentPut("speech_title", "")
				.fluentPut("speech_star_time", "0").fluentPut("add_time", String.valueOf(System.currentTimeMillis())));
		g.put("group_number", String.valueOf(10000 + g.getIntValue("vsun_group_id")));
		return Request.ok().fluentPut("vsun_group_id", g.getString("vsun_group_id"));
	}

	private static Object card(Request r) throws Exception {
		r.member();
		JSONObject g = circle(r);
		List<JSONObject> members = new ArrayList<>();
		for (String id : people(g)) {
			members.add(new JSONObject(true).fluentPut("user_id", id).fluentPut("nickname", nickname(id))
					.fluentPut("head_portrait_thumb", head(id)).fluentPut("is_admin", id.equals(g.getString("user_id")) ? "1" : "0"));
		}
		return Request.ok().fluentPut("group_msg", new ArrayList<>(Collections.singletonList(header(g)))).fluentPut("list_menber", members);
	}

	private static Object settings(Request r) throws Exception {
		r.member();
		return Request.ok().fluentPut("group_msg", new ArrayList<>(Collections.singletonList(header(circle(r)))));
	}

	private static JSONObject mine(Request r) throws Exception {
		String user = r.member().getString("member_id");
		JSONObject g = circle(r);
		if (!user.equals(g.getString("user_id"))) {
			throw new Request.Fail("-10003");
		}
		return g;
	}

	/** The admin renames the circle, rewrites its introduction and, when one is sent, its head. */
	private static Object edit(Request r) throws Exception {
		JSONObject g = mine(r);
		r.need("group_name");
		g.put("group_name", r.get("group_name"));
		g.put("vsun_group_name", r.get("group_name"));
		if (r.get("group_introduction") != null) {
			g.put("group_introduction", r.get("group_introduction"));
		}
		String head = r.keep("head_portrait", "/weixun/data/group_head/", System.currentTimeMillis() + ".jpg");
		if (head != null) {
			g.put("head_portrait", CenterApi.BASE + head);
		}
		return Request.ok();
	}

	/** The admin hands the circle to to_user_id, one of its people, and stays a member. */
	private static Object transfer(Request r) throws Exception {
		JSONObject g = mine(r);
		r.need("to_user_id");
		String to = r.get("to_user_id");
		if (to.equals(g.getString("user_id")) || !people(g).contains(to)) {
			throw new Request.Fail("-10003");
		}
		StandInServer.table("vsun_group_member").add(new JSONObject(true).fluentPut("vsun_group_id", g.getString("vsun_group_id"))
				.fluentPut("user_id", g.getString("user_id")));
		g.put("user_id", to);
		return Request.ok();
	}

	private static String host(JSONObject lecture) {
		String id = lecture.getString("user_id");
		if ("1".equals(lecture.getString("host_source"))) {
			JSONObject d = StandInServer.find("qa_doctor", "doc_id", id);
			return d == null ? "" : d.getString("doctor_name");
		}
		return nickname(id);
	}

	private static String speakers(JSONObject lecture) {
		List<String> names = new ArrayList<>();
		for (String id : String.valueOf(lecture.getString("speakers")).split(",")) {
			if (!id.isEmpty() && !"null".equals(id)) {
				names.add(nickname(id));
			}
		}
		for (String id : String.valueOf(lecture.getString("doctor_speakers")).split(",")) {
			JSONObject d = StandInServer.find("qa_doctor", "doc_id", id);
			if (d != null) {
				names.add(d.getString("doctor_name"));
			}
		}
		return String.join("、", names);
	}

	private static JSONObject lecture(JSONObject l) {
		return ((JSONObject) l.clone()).fluentPut("host_nickname", host(l)).fluentPut("nickname", speakers(l));
	}

	/** The lectures of a circle, the latest first. */
	private static Object lectures(Request r) throws Exception {
		r.member();
		String id = circle(r).getString("vsun_group_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject l : StandInServer.table("speech_lecture")) {
			if (id.equals(l.getString("vsun_group_id"))) {
				rows.add(lecture(l));
			}
		}
		rows.sort(Comparator.comparingLong((JSONObject l) -> l.getLongValue("speech_star_time")).reversed());
		return r.page("list", "total_page", rows, 0, false);
	}

	/** An application to give a lecture in a circle: its host, lecturers ("#" for no user), time, title, summary. */
	private static Object apply(Request r) throws Exception {
		String user = r.member().getString("member_id");
		String id = circle(r).getString("vsun_group_id");
		r.need("host_id", "speech_star_time", "speech_end_time", "speech_title", "speech_summary");
		if (Long.parseLong(r.get("speech_end_time")) <= Long.parseLong(r.get("speech_star_time"))) {
			throw new Request.Fail("-10003");
		}
		String users = r.get("user_speech_ids");
		StandInServer.insert("speech_lecture", "lectures_apply_id", new JSONObject(true).fluentPut("vsun_group_id", id)
				.fluentPut("user_id", r.get("host_id")).fluentPut("host_source", r.get("host_source"))
				.fluentPut("speakers", users == null || "#".equals(users) ? "" : users)
				.fluentPut("doctor_speakers", r.get("doctor_speech_ids") == null ? "" : r.get("doctor_speech_ids"))
				.fluentPut("speech_title", r.get("speech_title")).fluentPut("speech_summary", r.get("speech_summary"))
				.fluentPut("speech_star_time", r.get("speech_star_time")).fluentPut("speech_end_time", r.get("speech_end_time"))
				.fluentPut("is_ongoing", "0").fluentPut("applicant", user));
		return Request.ok();
	}

	/** Lectures not yet over, the soonest first, with their circle and whether user follows it. */
	private static Object notices(Request r) throws Exception {
		String user = r.member().getString("member_id");
		long now = System.currentTimeMillis() / 1000;
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject l : StandInServer.table("speech_lecture")) {
			JSONObject g = StandInServer.find("vsun_group", "vsun_group_id", l.getString("vsun_group_id"));
			if (g != null && l.getLongValue("speech_end_time") > now) {
				rows.add(lecture(l).fluentPut("vsun_group_name", name(g)).fluentPut("group_jid", g.getString("group_jid"))
						.fluentPut("head_portrait_thumb", g.getString("head_portrait")).fluentPut("source", "2")
						.fluentPut("is_attention", people(g).contains(user) ? "1" : "0"));
			}
		}
		rows.sort(Comparator.comparingLong((JSONObject l) -> l.getLongValue("speech_star_time")));
		return r.page("list", "total_page", rows, 0, false);
	}

	/** Who may host a lecture: the doctors (source 1) and the circle's people (source 2). */
	private static Object teachers(Request r) throws Exception {
		r.member();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject d : StandInServer.table("qa_doctor")) {
			rows.add(new JSONObject(true).fluentPut("user_id", d.getString("doc_id")).fluentPut("nickname", d.getString("doctor_name"))
					.fluentPut("head_portrait_thumb", d.getString("head_portrait")).fluentPut("source", "1"));
		}
		for (String id : people(circle(r))) {
			rows.add(new JSONObject(true).fluentPut("user_id", id).fluentPut("nickname", nickname(id))
					.fluentPut("head_portrait_thumb", head(id)).fluentPut("source", "2"));
		}
		return Request.ok().fluentPut("list", rows);
	}
}

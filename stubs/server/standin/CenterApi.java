package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints (stubs/) of the personal centre and the live speech room: my profile,
 * family members, my questions, doctor messages, electronic reports and medical records, the
 * health articles, my consultations with doctors and hospital assistants, and a room's lecture
 * (the member's role, start/pause, follow). These lists page from page 0, as the app asks.
 * <p>
 * Own tables: family_member (user_id, birthday in seconds, head_portrait a URL on this server),
 * e_report / e_medical (the electronic reports and medical records of user_id, dates in ms,
 * html_path the page of each), wechat_friend_pic (the picture row over the articles),
 * speech_lecture (a room's lecture: vsun_group_id, user_id of its host, speakers as a comma list
 * of user ids, times in seconds, is_ongoing). Read from other areas' tables: member, qa_question /
 * qa_reply (questions), doctor_message, consult_message / consult_doctor / service_chat (chat),
 * wechat_article, vsun_group / group_attention (home), joined_group, vsun_group_member.
 */
public final class CenterApi implements StandInServer.Area {
	static final String BASE = "http://127.0.0.1:" + StandInServer.PORT;

	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("change_member_info", CenterApi::changeInfo);
		e.put("familyMemberList", r -> Request.ok().fluentPut("msg", mine(r, "family_member")));
		e.put("addFamilyMember", r -> saveFamilyMember(r, null));
		e.put("editFamilyMember", r -> saveFamilyMember(r, r.get("family_member_id")));
		e.put("deleteFamilyMember", CenterApi::deleteFamilyMember);
		e.put("check_reply_list", CenterApi::myQuestions);
		e.put("getDoctorMessageList", CenterApi::doctorMessages);
		e.put("getAllElectronicReportList", r -> r.page("list", "total_page", mine(r, "e_report"), 0, false));
		e.put("getAllMedicalList", r -> r.page("list", "total_page", mine(r, "e_medical"), 0, false));
		e.put("getHtmlER", CenterApi::reportPage);
		e.put("getWeChatArticleList", r -> r.page("data_list", "total_page", StandInServer.table("wechat_article"), 0, false));
		e.put("getWeChatFriendpicList", CenterApi::articlePictures);
		e.put("get_my_advice_list", CenterApi::doctorConsultations);
		e.put("get_my_customer_advice_list", CenterApi::assistantConsultations);
		e.put("get_my_advice", CenterApi::consultation);
		e.put("getCurrentGroupStatus", CenterApi::lecture);
		e.put("setIsOngoingSpeech", CenterApi::startOrPause);
		e.put("setAttentionGroup", CenterApi::follow);
	}

	/** The rows of table whose user_id is the member of the token. */
	private static List<JSONObject> mine(Request r, String table) throws Request.Fail {
		String id = r.member().getString("member_id");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : StandInServer.table(table)) {
			if (id.equals(row.getString("user_id"))) {
				out.add(row);
			}
		}
		return out;
	}

	/** Keeps an uploaded part under dir and gives its URL on this server, or null when none was sent. */
	private static String upload(Request r, String part, String dir) {
		Request.Upload u = r.files.get(part);
		return u == null ? null : BASE + r.keep(part, dir, System.currentTimeMillis() + "_" + u.fileName);
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Changes the fields that were sent (nickname as member_nikename) and the head. */
	private static Object changeInfo(Request r) throws Exception {
		JSONObject member = r.member();
		String[][] fields = {{"member_nikename", "member_nickname"}, {"sex", "sex"}, {"birthday", "birthday"},
				{"area_id", "area_id"}, {"last_region_name", "last_region_name"}};
		for (String[] f : fields) {
			if (r.get(f[0]) != null) {
				member.put(f[1], r.get(f[0]));
			}
		}
		String head = upload(r, "head", "/weixun/data/head/");
		if (head != null) {
			member.put("member_head_thumbnail", head);
		}
		return Request.ok();
	}

	/** Adds (id null) or edits a family member; -10004 when the user has another one of that name. */
	private static Object saveFamilyMember(Request r, String id) throws Exception {
		List<JSONObject> family = mine(r, "family_member");
		r.need("name", "appellation", "sex", "birthday");
		JSONObject row = null;
		for (JSONObject f : family) {
			if (f.getString("family_member_id").equals(id)) {
				row = f;
			} else if (f.getString("name").equals(r.get("name"))) {
				throw new Request.Fail("-10004");
			}
		}
		if (id != null && row == null) {
			throw new Request.Fail("-10003");
		}
		long birthday;
		try {
			birthday = new SimpleDateFormat("yyyy-M-d").parse(r.get("birthday")).getTime() / 1000;
		} catch (Exception e) {
			throw new Request.Fail("-10001");
		}
		if (row == null) {
			row = StandInServer.insert("family_member", "family_member_id", new JSONObject(true)
					.fluentPut("user_id", r.member().getString("member_id")).fluentPut("add_time", now()).fluentPut("head_portrait", ""));
		}
		for (String k : new String[] {"appellation", "name", "sex", "height", "weight", "link"}) {
			row.put(k, r.get(k) == null ? "" : r.get(k));
		}
		row.put("birthday", String.valueOf(birthday));
		row.put("edit_time", now());
		String head = upload(r, "head_portrait", "/weixun/data/family/");
		if (head != null) {
			row.put("head_portrait", head);
		}
		return Request.ok();
	}

	private static Object deleteFamilyMember(Request r) throws Exception {
		r.need("family_member_id");
		for (JSONObject f : mine(r, "family_member")) {
			if (f.getString("family_member_id").equals(r.get("family_member_id"))) {
				StandInServer.table("family_member").remove(f);
				return Request.ok();
			}
		}
		throw new Request.Fail("-10003");
	}

	/** The member's own questions, newest first, with their number of replies; is_read "0" while one is unread. */
	private static Object myQuestions(Request r) throws Exception {
		String id = r.member().getString("member_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject q : StandInServer.table("qa_question")) {
			if (id.equals(q.getString("user_id"))) {
				int replies = 0;
				String read = "1";
				for (JSONObject reply : StandInServer.table("qa_reply")) {
					if (q.getString("question_id").equals(reply.getString("question_id"))) {
						replies++;
						read = "0".equals(reply.getString("is_read")) ? "0" : read;
					}
				}
				rows.add(0, new JSONObject(true).fluentPut("question_id", q.getString("question_id"))
						.fluentPut("question_content", q.getString("question")).fluentPut("question_time", q.getString("question_time"))
						.fluentPut("reply_num", replies).fluentPut("is_read", read).fluentPut("key_id", q.getString("subject_id")));
			}
		}
		return r.page("check_reply_list", "total_page", rows, 0, false);
	}

	/** The messages doctors sent the member. */
	private static Object doctorMessages(Request r) throws Exception {
		String id = r.member().getString("member_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : StandInServer.table("doctor_message")) {
			if (id.equals(m.getString("member_id"))) {
				rows.add(m);
			}
		}
		return Request.ok().fluentPut("list", rows);
	}

	/** The page of a report (type_act 1) or medical record, found by er_id and its type. */
	private static Object reportPage(Request r) throws Exception {
		r.need("er_id", "type");
		for (JSONObject row : mine(r, "e_report")) {
			if (row.getString("r_id").equals(r.get("er_id")) && row.getString("type").equals(r.get("type"))) {
				return Request.ok().fluentPut("html_path", row.getString("html_path"));
			}
		}
		for (JSONObject row : mine(r, "e_medical")) {
			if (row.getString("m_id").equals(r.get("er_id")) && row.getString("type").equals(r.get("type"))) {
				return Request.ok().fluentPut("html_path", row.getString("html_path"));
			}
		}
		throw new Request.Fail("-10003");
	}

	/** The first show_nuber pictures of the row over the articles. */
	private static Object articlePictures(Request r) throws Exception {
		r.member();
		List<JSONObject> pics = StandInServer.table("wechat_friend_pic");
		int n = pics.size();
		try {
			n = Math.min(n, Integer.parseInt(r.get("show_nuber")));
		} catch (Exception e) {
			// all of them
		}
		return Request.ok().fluentPut("data_list", new ArrayList<>(pics.subList(0, n)));
	}

	/** The member's messages with each doctor (rows of consult_message in order), doctor by doctor. */
	private static Map<String, List<JSONObject>> byDoctor(String member) {
		Map<String, List<JSONObject>> out = new LinkedHashMap<>();
		for (JSONObject m : StandInServer.table("consult_message")) {
			if (member.equals(m.getString("member_id"))) {
				out.computeIfAbsent(m.getString("doctor_id"), k -> new ArrayList<>()).add(m);
			}
		}
		return out;
	}

	/** One row per doctor consulted: the member's last question (ask) and the doctor's last reply (message, pic or voice). */
	private static Object doctorConsultations(Request r) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (Map.Entry<String, List<JSONObject>> d : byDoctor(r.member().getString("member_id")).entrySet()) {
			JSONObject row = new JSONObject(true).fluentPut("doc_id", d.getKey()).fluentPut("doc_type", "1")
					.fluentPut("add_time", "").fluentPut("ask", "").fluentPut("message", "").fluentPut("pic", "").fluentPut("voice", "")
					.fluentPut("doc_name", "").fluentPut("sender_thumb", "").fluentPut("account", d.getKey());
			for (JSONObject m : d.getValue()) {
				if ("user".equals(m.getString("is_who"))) {
					row.put("ask", m.getString("message"));
				} else {
					String[] kind = {"", "message", "pic", "voice"};
					row.fluentPut("message", "").fluentPut("pic", "").fluentPut("voice", "")
							.fluentPut(kind[Math.max(1, Math.min(3, m.getIntValue("msg_type")))], m.getString("message"))
							.fluentPut("doc_name", m.getString("doctor_name")).fluentPut("sender_thumb", m.getString("doctor_head"));
				}
			}
			rows.add(row);
		}
		return r.page("list", "total_page", rows, 0, false);
	}

	/** One row per hospital whose assistant the member asked: the last question and the hospital. */
	private static Object assistantConsultations(Request r) throws Exception {
		String member = r.member().getString("member_id");
		Map<String, JSONObject> rows = new LinkedHashMap<>();
		for (JSONObject m : StandInServer.table("service_chat")) {
			if (member.equals(m.getString("member_id"))) {
				JSONObject doctor = StandInServer.find("consult_doctor", "hospital_id", m.getString("hospital_id"));
				rows.put(m.getString("hospital_id"), new JSONObject(true).fluentPut("hospital_id", m.getString("hospital_id"))
						.fluentPut("hospital", doctor == null ? "" : doctor.getString("hospital_name"))
						.fluentPut("ask", m.getString("message")).fluentPut("answer", "").fluentPut("date", "")
						.fluentPut("doc_name", "客服").fluentPut("doc_head_thumbnail", ""));
			}
		}
		return r.page("list", "total_page", new ArrayList<>(rows.values()), 0, false);
	}

	/**
	 * The conversation with doc_id, 10 messages at a time in order (msg_id is the message's number);
	 * with msg_id, the 10 before it. is_who 0 is the member, 1 the doctor.
	 */
	private static Object consultation(Request r) throws Exception {
		r.need("doc_id");
		List<JSONObject> all = byDoctor(r.member().getString("member_id")).get(r.get("doc_id"));
		JSONArray list = new JSONArray();
		int end = all == null ? 0 : all.size();
		try {
			end = Math.min(end, Integer.parseInt(r.get("msg_id")) - 1);
		} catch (Exception e) {
			// the newest
		}
		for (int i = Math.max(0, end - 10); i < end; i++) {
			JSONObject m = all.get(i);
			list.add(new JSONObject(true).fluentPut("msg_id", String.valueOf(i + 1))
					.fluentPut("is_who", "user".equals(m.getString("is_who")) ? "0" : "1").fluentPut("message", m.getString("message")));
		}
		int size = all == null ? 0 : all.size();
		return Request.ok().fluentPut("list", list).fluentPut("total_page", (size + 9) / 10);
	}

	/**
	 * The lecture of vsun_group_id (a circle without one gets an empty lecture) and the member's role in
	 * it: 0 host, 1 speaker, 2 member or follower (the owner too), 3 visitor; admin "1" for the owner.
	 */
	private static Object lecture(Request r) throws Exception {
		String user = r.member().getString("member_id");
		r.need("vsun_group_id");
		JSONObject group = StandInServer.find("vsun_group", "vsun_group_id", r.get("vsun_group_id"));
		if (group == null) {
			return Request.ok().fluentPut("list", new JSONArray());
		}
		JSONObject lecture = StandInServer.find("speech_lecture", "vsun_group_id", r.get("vsun_group_id"));
		if (lecture == null) {
			lecture = new JSONObject(true).fluentPut("vsun_group_id", r.get("vsun_group_id")).fluentPut("user_id", "")
					.fluentPut("speakers", "").fluentPut("is_ongoing", "0");
		}
		boolean owner = user.equals(group.getString("user_id"));
		String role = "3";
		if (user.equals(lecture.getString("user_id"))) {
			role = "0";
		} else if (("," + lecture.getString("speakers") + ",").contains("," + user + ",")) {
			role = "1";
		} else if (owner || follows(user, r.get("vsun_group_id"))) {
			role = "2";
		}
		JSONObject row = (JSONObject) lecture.clone();
		row.fluentPut("role", role).fluentPut("admin", owner ? "1" : "0");
		return Request.ok().fluentPut("list", new JSONArray().fluentAdd(row));
	}

	/** Whether user is in the circle or follows it. */
	private static boolean follows(String user, String group) {
		for (String table : new String[] {"group_attention", "joined_group", "vsun_group_member"}) {
			for (JSONObject a : StandInServer.table(table)) {
				if (user.equals(a.getString("user_id")) && group.equals(a.getString("vsun_group_id"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The host starts (is_ongoing 1) or pauses (0) the lecture; the room shows as live on the home tab meanwhile. */
	private static Object startOrPause(Request r) throws Exception {
		String user = r.member().getString("member_id");
		r.need("lectures_apply_id", "is_ongoing");
		JSONObject lecture = StandInServer.find("speech_lecture", "lectures_apply_id", r.get("lectures_apply_id"));
		if (lecture == null || !user.equals(lecture.getString("user_id"))) {
			throw new Request.Fail("-10003");
		}
		lecture.put("is_ongoing", r.get("is_ongoing"));
		JSONObject group = StandInServer.find("vsun_group", "vsun_group_id", lecture.getString("vsun_group_id"));
		if (group != null) {
			group.put("is_ongoing", r.get("is_ongoing"));
		}
		return Request.ok();
	}

	/** The member follows the circle (once). */
	private static Object follow(Request r) throws Exception {
		String user = r.member().getString("member_id");
		r.need("vsun_group_id");
		if (!follows(user, r.get("vsun_group_id"))) {
			StandInServer.table("group_attention").add(new JSONObject(true).fluentPut("user_id", user)
					.fluentPut("vsun_group_id", r.get("vsun_group_id")));
		}
		return Request.ok();
	}
}

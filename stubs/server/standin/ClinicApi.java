package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints (stubs/) of clinics (InterfaceClinic): the clinic list by city, department,
 * keyword, consulted or followed clinics; departments; follows; questions to a clinic with their chat;
 * consultation records; the clinic's detail, comments and ratings; complaints.
 * Tables: "clinic" (clinic_id, clinic_name, clinic_logo, clinic_address, clinic_good_at,
 * clinic_introduction, subject_name, s_subject_id, region_id, is_online, apply_*, pics, doctors),
 * "clinic_first_subject", "clinic_second_subject" (with its f_subject_id), "clinic_attention" (user_id,
 * clinic_id), "clinic_question" (clinic_question_id, clinic_id, user_id, question_content,
 * question_time, is_read: the user has seen the clinic's last reply, is_finish: the clinic closed it),
 * "clinic_chat" (chat_id, clinic_question_id, from_id, from_id_type 1 clinic / 2 user, from_nickname,
 * from_head_portrait, message_type 1 text / 2 picture / 3 voice, message, voice_length, add_time),
 * "clinic_comment" (one per question), "clinic_complaint". Pages count from 0; an empty page is -10003.
 */
public final class ClinicApi implements StandInServer.Area {
	static final String CLINIC_MEDIA = "/weixun/data/clinic_chat/";

	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("get_clinic_list", ClinicApi::clinics);
		e.put("get_first_subject", r -> Request.ok().fluentPut("list", StandInServer.table("clinic_first_subject")));
		e.put("get_second_subject", r -> Request.ok().fluentPut("list",
				r.where(StandInServer.table("clinic_second_subject"), "f_subject_id")));
		e.put("user_attention_clinic", ClinicApi::follow);
		e.put("send_question", ClinicApi::ask);
		e.put("get_advisory_record_list", ClinicApi::records);
		e.put("user_clinic_chat", ClinicApi::send);
		e.put("get_user_clinic_chat_list", ClinicApi::chat);
		e.put("is_allow_comment", r -> {
			commentable(r);
			return Request.ok();
		});
		e.put("user_question_comment", ClinicApi::comment);
		e.put("user_complaints", ClinicApi::complain);
		e.put("get_clinic_detail", ClinicApi::detail);
		e.put("get_clinic_comment_list", ClinicApi::comments);
	}

	/** The member of the token sent, or null when none or an unknown one was sent. */
	static JSONObject memberOrNull(Request r) {
		String id = StandInServer.TOKENS.get(r.get("token"));
		return id == null ? null : StandInServer.find("member", "member_id", id);
	}

	private static boolean contains(String table, String k1, String v1, String k2, String v2) {
		for (JSONObject row : StandInServer.table(table)) {
			if (v1.equals(row.getString(k1)) && v2.equals(row.getString(k2))) {
				return true;
			}
		}
		return false;
	}

	private static int count(String table, String key, String value) {
		int n = 0;
		for (JSONObject row : StandInServer.table(table)) {
			n += value.equals(row.getString(key)) ? 1 : 0;
		}
		return n;
	}

	/** A clinic as the lists show it for this user: its fields, is_attention and its counts. */
	private static JSONObject listed(JSONObject clinic, String userId) {
		String id = clinic.getString("clinic_id");
		JSONObject row = new JSONObject(true);
		for (String k : new String[] {"clinic_id", "clinic_name", "clinic_logo", "clinic_address", "clinic_good_at",
				"subject_name", "is_online"}) {
			row.put(k, clinic.getString(k));
		}
		return row.fluentPut("is_attention", userId != null && contains("clinic_attention", "user_id", userId,
				"clinic_id", id) ? "1" : "0")
				.fluentPut("attention_count", String.valueOf(count("clinic_attention", "clinic_id", id)))
				.fluentPut("comment_count", String.valueOf(count("clinic_comment", "clinic_id", id)))
				.fluentPut("advisory_count", String.valueOf(count("clinic_question", "clinic_id", id)));
	}

	/** type 1 all clinics (region_id, s_subject_id; "0" or "" is any), 2 those I asked, 3 those I follow, 4 by msg. */
	private static Object clinics(Request r) throws Exception {
		JSONObject member = memberOrNull(r);
		String type = r.get("type");
		if (("2".equals(type) || "3".equals(type)) && member == null) {
			r.member();
		}
		String userId = member == null ? null : member.getString("member_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject clinic : StandInServer.table("clinic")) {
			String id = clinic.getString("clinic_id");
			boolean in;
			if ("2".equals(type)) {
				in = contains("clinic_question", "user_id", userId, "clinic_id", id);
			} else if ("3".equals(type)) {
				in = contains("clinic_attention", "user_id", userId, "clinic_id", id);
			} else if ("4".equals(type)) {
				in = !r.search(Collections.singletonList(clinic), "msg", "clinic_name", "clinic_address",
						"clinic_good_at", "subject_name").isEmpty();
			} else {
				in = any(r.get("region_id"), clinic.getString("region_id"))
						&& any(r.get("s_subject_id"), clinic.getString("s_subject_id"));
			}
			if (in) {
				rows.add(listed(clinic, userId));
			}
		}
		return r.page("list", "total_page", rows, 0, true);
	}

	private static boolean any(String wanted, String value) {
		return wanted == null || wanted.isEmpty() || "0".equals(wanted) || wanted.equals(value);
	}

	private static JSONObject clinic(Request r) throws Request.Fail {
		r.need("clinic_id");
		JSONObject clinic = StandInServer.find("clinic", "clinic_id", r.get("clinic_id"));
		if (clinic == null) {
			throw new Request.Fail("-10003");
		}
		return clinic;
	}

	/** type "1" follows the clinic, "0" stops following it. */
	private static Object follow(Request r) throws Exception {
		String userId = r.member().getString("member_id");
		String clinicId = clinic(r).getString("clinic_id");
		boolean now = contains("clinic_attention", "user_id", userId, "clinic_id", clinicId);
		if (now != "1".equals(r.get("type"))) {
			StandInServer.toggle("clinic_attention", new JSONObject(true).fluentPut("user_id", userId)
					.fluentPut("clinic_id", clinicId));
		}
		return Request.ok();
	}

	/** A new question to a clinic; its text is the first message of the consultation. */
	private static Object ask(Request r) throws Exception {
		JSONObject member = r.member();
		JSONObject clinic = clinic(r);
		r.need("question_content");
		JSONObject question = StandInServer.insert("clinic_question", "clinic_question_id", new JSONObject(true)
				.fluentPut("clinic_id", clinic.getString("clinic_id")).fluentPut("user_id", member.getString("member_id"))
				.fluentPut("question_content", r.get("question_content")).fluentPut("question_time", now())
				.fluentPut("is_read", "1").fluentPut("is_finish", "0"));
		message(question, member, "1", r.get("question_content"), "");
		return Request.ok().fluentPut("clinic_question_id", question.getString("clinic_question_id"))
				.fluentPut("clinic_name", clinic.getString("clinic_name"));
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static JSONObject message(JSONObject question, JSONObject member, String type, String message,
			String voiceLength) {
		return StandInServer.insert("clinic_chat", "chat_id", new JSONObject(true)
				.fluentPut("clinic_question_id", question.getString("clinic_question_id"))
				.fluentPut("from_id", member.getString("member_id")).fluentPut("from_id_type", "2")
				.fluentPut("from_nickname", member.getString("member_nickname"))
				.fluentPut("from_head_portrait", member.getString("member_head_thumbnail"))
				.fluentPut("message_type", type).fluentPut("message", message)
				.fluentPut("voice_length", voiceLength == null ? "" : voiceLength).fluentPut("add_time", now()));
	}

	/** The user's own question, or -10001. */
	private static JSONObject question(Request r, JSONObject member) throws Request.Fail {
		r.need("clinic_question_id");
		JSONObject q = StandInServer.find("clinic_question", "clinic_question_id", r.get("clinic_question_id"));
		if (q == null || !member.getString("member_id").equals(q.getString("user_id"))) {
			throw new Request.Fail("-10001");
		}
		return q;
	}

	/** My questions, newest first; is_new_msg "1": only those with a reply I have not read. */
	private static Object records(Request r) throws Exception {
		JSONObject member = r.member();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject q : StandInServer.table("clinic_question")) {
			if (!member.getString("member_id").equals(q.getString("user_id"))
					|| "1".equals(r.get("is_new_msg")) && !"0".equals(q.getString("is_read"))) {
				continue;
			}
			JSONObject clinic = StandInServer.find("clinic", "clinic_id", q.getString("clinic_id"));
			JSONObject last = null;
			for (JSONObject c : StandInServer.table("clinic_chat")) {
				if (q.getString("clinic_question_id").equals(c.getString("clinic_question_id"))) {
					last = c;
				}
			}
			JSONObject row = listed(clinic, member.getString("member_id"));
			rows.add(0, new JSONObject(true).fluentPut("clinic_question_id", q.getString("clinic_question_id"))
					.fluentPut("clinic_id", clinic.getString("clinic_id")).fluentPut("clinic_name", row.get("clinic_name"))
					.fluentPut("clinic_logo", row.get("clinic_logo")).fluentPut("is_attention", row.get("is_attention"))
					.fluentPut("question_time", q.getString("question_time"))
					.fluentPut("question_content", q.getString("question_content"))
					.fluentPut("message_type", last == null ? "1" : last.getString("message_type"))
					.fluentPut("message_new", last == null ? "" : last.getString("message"))
					.fluentPut("is_read", q.getString("is_read")));
		}
		return r.page("list", "total_page", rows, 0, true);
	}

	/** A text (message) or an uploaded picture or voice (file part "message") from the user. */
	private static Object send(Request r) throws Exception {
		JSONObject member = r.member();
		JSONObject q = question(r, member);
		String type = r.get("message_type");
		String text = r.get("message");
		if ("2".equals(type) || "3".equals(type)) {
			String path = r.keep("message", CLINIC_MEDIA, System.currentTimeMillis() + "_" + r.files.get("message").fileName);
			text = "http://127.0.0.1:" + StandInServer.PORT + path;
		} else {
			r.need("message");
		}
		return Request.ok().fluentPut("chat_id", message(q, member, type, text, r.get("voice_length")).getString("chat_id"));
	}

	/** up_or_down "1": the messages after chat_id (all when empty), "2": those before it; count_each of them. */
	private static Object chat(Request r) throws Exception {
		JSONObject q = question(r, r.member());
		long at = Request.number(r.get("chat_id"), 0, 0);
		boolean older = "2".equals(r.get("up_or_down"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : StandInServer.table("clinic_chat")) {
			long id = c.getLongValue("chat_id");
			if (q.getString("clinic_question_id").equals(c.getString("clinic_question_id"))
					&& (older ? id < at : id > at)) {
				rows.add(c);
			}
		}
		int n = Request.number(r.get("count_each"), 100, 1);
		rows = older ? rows.subList(Math.max(0, rows.size() - n), rows.size()) : rows.subList(0, Math.min(n, rows.size()));
		q.put("is_read", "1");
		return Request.ok().fluentPut("list", new ArrayList<>(rows));
	}

	/** A finished consultation the user has not rated yet, else -10003. */
	private static JSONObject commentable(Request r) throws Request.Fail {
		JSONObject q = question(r, r.member());
		if (!"1".equals(q.getString("is_finish")) || StandInServer.find("clinic_comment", "clinic_question_id",
				q.getString("clinic_question_id")) != null) {
			throw new Request.Fail("-10003");
		}
		return q;
	}

	/** The three levels are read as numbers from their start ("4.0分" is 4). */
	private static Object comment(Request r) throws Exception {
		JSONObject q = commentable(r);
		JSONObject member = r.member();
		r.need("comment_content");
		StandInServer.insert("clinic_comment", "clinic_comment_id", new JSONObject(true)
				.fluentPut("clinic_id", q.getString("clinic_id")).fluentPut("clinic_question_id", q.getString("clinic_question_id"))
				.fluentPut("user_id", member.getString("member_id")).fluentPut("nickname", member.getString("member_nickname"))
				.fluentPut("head_portrait", member.getString("member_head_thumbnail"))
				.fluentPut("comment_content", r.get("comment_content")).fluentPut("comment_time", now())
				.fluentPut("courtesy_level", Request.number(r.get("courtesy_level"), 0, 0))
				.fluentPut("technology_level", Request.number(r.get("technology_level"), 0, 0))
				.fluentPut("quality_level", Request.number(r.get("quality_level"), 0, 0)));
		return Request.ok();
	}

	private static Object complain(Request r) throws Exception {
		JSONObject member = r.member();
		JSONObject q = question(r, member);
		r.need("complaints_content");
		StandInServer.table("clinic_complaint").add(new JSONObject(true).fluentPut("clinic_id", q.getString("clinic_id"))
				.fluentPut("clinic_question_id", q.getString("clinic_question_id"))
				.fluentPut("user_id", member.getString("member_id")).fluentPut("complaints_content", r.get("complaints_content")));
		return Request.ok();
	}

	/** The clinic's comments, newest first. */
	private static List<JSONObject> commentsOf(String clinicId) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : StandInServer.table("clinic_comment")) {
			if (clinicId.equals(c.getString("clinic_id"))) {
				rows.add(0, c);
			}
		}
		return rows;
	}

	private static JSONObject averages(List<JSONObject> comments) {
		JSONObject avg = new JSONObject(true);
		for (String k : new String[] {"courtesy", "technology", "quality"}) {
			double sum = 0;
			for (JSONObject c : comments) {
				sum += c.getDoubleValue(k + "_level");
			}
			avg.put(k + "_avg", comments.isEmpty() ? 0 : Math.round(sum * 10 / comments.size()) / 10.0);
		}
		return avg;
	}

	private static Object detail(Request r) throws Exception {
		JSONObject clinic = clinic(r);
		JSONObject member = memberOrNull(r);
		JSONObject row = listed(clinic, member == null ? null : member.getString("member_id"));
		JSONObject detail = new JSONObject(true).fluentPutAll(row);
		for (String k : new String[] {"clinic_introduction", "apply_account", "apply_doctor_name", "apply_time"}) {
			detail.put(k, clinic.getString(k));
		}
		detail.put("is_online", clinic.getIntValue("is_online"));
		detail.put("is_attention", Integer.parseInt(row.getString("is_attention")));
		JSONArray pics = new JSONArray();
		for (Object pic : clinic.getJSONArray("pics")) {
			pics.add(new JSONObject().fluentPut("clinic_pic", pic));
		}
		List<JSONObject> comments = commentsOf(clinic.getString("clinic_id"));
		return Request.ok().fluentPut("detail", detail).fluentPut("avg_score", averages(comments))
				.fluentPut("list_comment", comments.subList(0, Math.min(3, comments.size())))
				.fluentPut("list_doctor", clinic.getJSONArray("doctors")).fluentPut("list_pic", pics);
	}

	private static Object comments(Request r) throws Exception {
		List<JSONObject> comments = commentsOf(clinic(r).getString("clinic_id"));
		return r.page("list", "total_page", comments, 0, true).fluentPut("avg_score", averages(comments));
	}
}

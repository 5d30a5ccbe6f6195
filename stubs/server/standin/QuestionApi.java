package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in server endpoints (stubs/) of free questions and answers, project topics, the smart
 * doctor and the disease library. These lists page from page 0, as the app asks.
 * <p>
 * Tables: qa_subject (departments), qa_question (questions, user_id = member_id), qa_reply (the
 * replies, with the answering doctor or hospital), qa_doctor / qa_hospital (who a new question
 * goes to: the doctors of its department, else the hospitals listing it in subject_ids),
 * qa_reply_check (replies a member opened with one-tap pay), qa_topic (project topics with their
 * pictures, as paths on this server), qa_tag_answer (answers by tag); kb_body_part (regions with parent_id "0" and their
 * parts), kb_symptom (type "4": answered through kb_question), kb_question (questions of a
 * symptom with options; an option may name the disease it points to), kb_disease (symptom ids,
 * sex and age group it is limited to, and its part / crowd / office in the library), kb_tab (the
 * library's categories by type_code: 1 crowd, 2 office, 3 part).
 */
public final class QuestionApi implements StandInServer.Area {
	private static final String[] TAB_FIELD = {"", "crowd", "office", "part"};

	@Override
	public void register(java.util.Map<String, StandInServer.Endpoint> e) {
		e.put("sub_list", r -> Request.ok().fluentPut("list", StandInServer.table("qa_subject")));
		e.put("userSearchAnswers", QuestionApi::answeredQuestions);
		e.put("submitUserQuestionNew", QuestionApi::submitQuestion);
		e.put("searchreply", QuestionApi::relatedQuestions);
		e.put("user_doc_reply_list", QuestionApi::replies);
		e.put("user_get_doctor_msg_callback", QuestionApi::readReply);
		e.put("user_check_one_reply", QuestionApi::checkReply);
		e.put("user_see_subject_list", r -> topics(r, false));
		e.put("subject_user_search", r -> topics(r, true));
		e.put("user_see_subject_details", QuestionApi::topicDetails);
		e.put("search_answer", r -> r.page("list", "total_page", r.where(StandInServer.table("qa_tag_answer"), "tag"), 0, false));
		e.put("clickBodyPartsList", QuestionApi::bodyParts);
		e.put("symptomList", r -> Request.ok().fluentPut("list", symptoms(r.get("kb_body_parts_id"))));
		e.put("symptomQuestionList", QuestionApi::symptomQuestion);
		e.put("knowledgeBaseAnswerList", QuestionApi::possibleDiseases);
		e.put("showknowledge", QuestionApi::knowledgePage);
		e.put("getTabDataList", r -> Request.ok().fluentPut("list", r.where(StandInServer.table("kb_tab"), "type_code")));
		e.put("getKnowledgeDiseaseList", QuestionApi::libraryDiseases);
		e.put("searchKnowledgeDiseaseList", QuestionApi::searchDiseases);
	}

	/** Answered questions, newest first, of one department (all when subject_id is "0" or empty). */
	private static Object answeredQuestions(Request r) throws Exception {
		r.member();
		String subject = r.get("subject_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject q : newestFirst(StandInServer.table("qa_question"), "question_time")) {
			if (replyCount(q) > 0 && ("0".equals(subject) || r.where(Arrays.asList(q), "subject_id").size() == 1)) {
				rows.add(withReplyNum(q));
			}
		}
		return r.page("list", "total_page", rows, 0, false);
	}

	/**
	 * flag "0" (or none) stores the question; every call answers with whom it goes to: the doctors
	 * of its department (type "1"), else the hospitals that list the department (type "2").
	 */
	private static Object submitQuestion(Request r) throws Exception {
		JSONObject member = r.member();
		r.need("message", "subject_id");
		String questionId = null;
		if (!"1".equals(r.get("flag"))) {
			JSONObject q = new JSONObject(true).fluentPut("user_id", member.getString("member_id"))
					.fluentPut("subject_id", r.get("subject_id")).fluentPut("question", r.get("message"))
					.fluentPut("nickname", member.getString("member_nickname"))
					.fluentPut("head_thumb", member.getString("member_head_thumbnail"))
					.fluentPut("question_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			questionId = StandInServer.insert("qa_question", "question_id", q).getString("question_id");
		}
		List<JSONObject> to = r.where(StandInServer.table("qa_doctor"), "subject_id");
		String type = "1";
		if (to.isEmpty()) {
			type = "2";
			for (JSONObject h : StandInServer.table("qa_hospital")) {
				if (Arrays.asList(h.getString("subject_ids").split(",")).contains(r.get("subject_id"))) {
					to.add(h);
				}
			}
		}
		return r.page("list", "total_page", to, 0, false).fluentPut("type", type).fluentPut("num", String.valueOf(to.size()))
				.fluentPut("question_id", questionId);
	}

	/** Answered questions sharing a word of two or more characters with message; key_word is the longest. */
	private static Object relatedQuestions(Request r) throws Exception {
		r.member();
		r.need("message");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject q : r.where(newestFirst(StandInServer.table("qa_question"), "question_time"), "subject_id")) {
			String word = commonWord(r.get("message"), q.getString("question"));
			if (replyCount(q) > 0 && word.length() >= 2) {
				rows.add(withReplyNum(q).fluentPut("question_content", q.getString("question")).fluentPut("key_word", word));
			}
		}
		return r.page("searchreply", "total_page", rows, 0, false);
	}

	/** The replies to one question, with the question's text. */
	private static Object replies(Request r) throws Exception {
		r.member();
		r.need("question_id");
		JSONObject q = StandInServer.find("qa_question", "question_id", r.get("question_id"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject reply : r.where(StandInServer.table("qa_reply"), "question_id")) {
			rows.add(((JSONObject) reply.clone()).fluentPut("question_content", q == null ? "" : q.getString("question")));
		}
		return r.page("user_check_reply_list", "total_page", rows, 0, false);
	}

	/** Marks a reply read. */
	private static Object readReply(Request r) throws Exception {
		r.member();
		r.need("reply_id");
		JSONObject reply = StandInServer.find("qa_reply", "reply_id", r.get("reply_id"));
		if (reply == null) {
			throw new Request.Fail("-10003");
		}
		reply.put("is_read", "1");
		return Request.ok();
	}

	/** Records that the member opened a doctor's reply to a question (one-tap pay). */
	private static Object checkReply(Request r) throws Exception {
		JSONObject member = r.member();
		r.need("doc_id", "question_id");
		StandInServer.table("qa_reply_check").add(new JSONObject(true).fluentPut("member_id", member.getString("member_id"))
				.fluentPut("doc_id", r.get("doc_id")).fluentPut("question_id", r.get("question_id"))
				.fluentPut("refer", r.get("refer")).fluentPut("is_pay", r.get("is_pay")));
		return Request.ok();
	}

	/** A project's topics: is_hot 1 newest, 2 most asked, 3 free; with search, those containing message. */
	private static Object topics(Request r, boolean search) throws Exception {
		r.member();
		List<JSONObject> rows = r.where(StandInServer.table("qa_topic"), "item_id");
		if ("3".equals(r.get("is_hot"))) {
			rows.removeIf(t -> !"0".equals(t.getString("is_pay")));
		} else if ("2".equals(r.get("is_hot"))) {
			rows.sort(Comparator.comparingInt((JSONObject t) -> t.getIntValue("total_num")).reversed());
		} else {
			rows = newestFirst(rows, "add_time");
		}
		if (search) {
			r.need("message");
			rows = r.search(rows, "message", "quesiton", "content");
		}
		return r.page("list", "total_page", rows, 0, false);
	}

	/** A topic's pictures; each view counts in total_num. */
	private static Object topicDetails(Request r) throws Exception {
		r.member();
		r.need("s_id");
		JSONObject topic = StandInServer.find("qa_topic", "s_id", r.get("s_id"));
		if (topic == null) {
			throw new Request.Fail("-10003");
		}
		topic.put("total_num", String.valueOf(topic.getIntValue("total_num") + 1));
		JSONArray pics = new JSONArray();
		for (Object pic : topic.getJSONArray("pic")) {
			pics.add(new JSONObject().fluentPut("pic", "http://127.0.0.1:" + StandInServer.PORT + pic));
		}
		return Request.ok().fluentPut("pic", pics);
	}

	/**
	 * mode_type 1: the regions, each as one{body_parts_name} with its parts two[] (those whose name
	 * contains search_key, when sent); mode_type 2: the symptoms of a region's parts.
	 */
	private static Object bodyParts(Request r) throws Exception {
		r.need("mode_type");
		List<JSONObject> parts = StandInServer.table("kb_body_part");
		if ("2".equals(r.get("mode_type"))) {
			r.need("kb_body_parts_id");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject part : parts) {
				if (r.get("kb_body_parts_id").equals(part.getString("parent_id"))) {
					rows.addAll(symptoms(part.getString("kb_body_parts_id")));
				}
			}
			return Request.ok().fluentPut("list", rows);
		}
		JSONArray list = new JSONArray();
		for (JSONObject region : parts) {
			if ("0".equals(region.getString("parent_id"))) {
				List<JSONObject> two = new ArrayList<>();
				for (JSONObject part : r.search(parts, "search_key", "body_parts_name")) {
					if (region.getString("kb_body_parts_id").equals(part.getString("parent_id"))) {
						two.add(part);
					}
				}
				if (!two.isEmpty()) {
					list.add(new JSONObject(true).fluentPut("one", region).fluentPut("two", two));
				}
			}
		}
		return Request.ok().fluentPut("list", list);
	}

	/** The symptoms of one part, with the part's name. */
	private static List<JSONObject> symptoms(String partId) {
		JSONObject part = StandInServer.find("kb_body_part", "kb_body_parts_id", partId);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject s : StandInServer.table("kb_symptom")) {
			if (part != null && partId.equals(s.getString("kb_body_parts_id"))) {
				rows.add(((JSONObject) s.clone()).fluentPut("body_parts_name", part.getString("body_parts_name")));
			}
		}
		return rows;
	}

	/** Question number page (from 0) of a symptom: list{"0": the question, options_list}, total_page = questions. */
	private static Object symptomQuestion(Request r) throws Exception {
		r.need("kb_symptom_id");
		List<JSONObject> questions = r.where(StandInServer.table("kb_question"), "kb_symptom_id");
		int page = Integer.parseInt(r.get("page") == null ? "0" : r.get("page"));
		if (page < 0 || page >= questions.size()) {
			throw new Request.Fail("-10003");
		}
		JSONObject q = questions.get(page);
		JSONObject list = new JSONObject(true)
				.fluentPut("0", new JSONObject(true).fluentPut("question_name", q.getString("question_name"))
						.fluentPut("kb_question_id", q.getString("kb_question_id")))
				.fluentPut("options_list", q.getJSONArray("options"));
		return Request.ok().fluentPut("total_page", questions.size()).fluentPut("list", list);
	}

	/**
	 * Diseases for the symptoms sent (kb_symptom_id "a, b" and the answered symptoms of map_list)
	 * and the options chosen there, allowed for sex and ages; sort_num is the share (0-100) of the
	 * symptoms and chosen options that point to the disease, highest first.
	 */
	private static Object possibleDiseases(Request r) throws Exception {
		Set<String> symptoms = new HashSet<>(ids(r.get("kb_symptom_id")));
		Set<String> options = new HashSet<>();
		if (r.get("map_list") != null && !r.get("map_list").isEmpty()) {
			for (Object o : JSON.parseArray(r.get("map_list"))) {
				symptoms.add(((JSONObject) o).getString("kb_symptom_id"));
				options.addAll(ids(((JSONObject) o).getString("kb_question_options_id")));
			}
		}
		if (symptoms.isEmpty()) {
			throw new Request.Fail("-10001");
		}
		List<String> pointed = new ArrayList<>();
		for (JSONObject q : StandInServer.table("kb_question")) {
			for (Object o : q.getJSONArray("options")) {
				if (options.contains(((JSONObject) o).getString("kb_question_options_id"))) {
					pointed.add(((JSONObject) o).getString("kb_knowledge_base_id"));
				}
			}
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject d : StandInServer.table("kb_disease")) {
			if (!d.getString("sex").isEmpty() && !d.getString("sex").equals(r.get("sex"))
					|| !d.getString("ages").isEmpty() && !d.getString("ages").equals(r.get("ages"))) {
				continue;
			}
			int hits = 0;
			for (String s : ids(d.getString("symptoms"))) {
				hits += symptoms.contains(s) ? 1 : 0;
			}
			for (String id : pointed) {
				hits += id.equals(d.getString("kb_knowledge_base_id")) ? 1 : 0;
			}
			if (hits > 0) {
				rows.add(new JSONObject(true).fluentPut("disease_name", d.getString("disease_name"))
						.fluentPut("kb_knowledge_base_id", d.getString("kb_knowledge_base_id"))
						.fluentPut("sort_num", String.valueOf(100 * hits / (symptoms.size() + options.size()))));
			}
		}
		rows.sort(Comparator.comparingInt((JSONObject d) -> d.getIntValue("sort_num")).reversed());
		return Request.ok().fluentPut("list", rows);
	}

	/** The knowledge page of a disease: .../showknowledge/know_id/&lt;id&gt;. */
	private static Object knowledgePage(Request r) throws Exception {
		String[] path = r.path.split("/");
		JSONObject d = StandInServer.find("kb_disease", "kb_knowledge_base_id", path[path.length - 1]);
		if (d == null) {
			return "<html><body><p>暂无该疾病的资料</p></body></html>";
		}
		return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + d.getString("disease_name") + "</h2><p>"
				+ d.getString("summary") + "</p></body></html>";
	}

	/** The library's diseases of one category (icon_name) of a tab (type_code). */
	private static Object libraryDiseases(Request r) throws Exception {
		r.need("type_code", "icon_name");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject d : StandInServer.table("kb_disease")) {
			if (r.get("icon_name").equals(d.getString(TAB_FIELD[Integer.parseInt(r.get("type_code"))]))) {
				rows.add(d);
			}
		}
		return Request.ok().fluentPut("list", rows);
	}

	/** Diseases whose name contains msg; -10003 when there is none. */
	private static Object searchDiseases(Request r) throws Exception {
		r.need("msg");
		List<JSONObject> rows = r.search(StandInServer.table("kb_disease"), "msg", "disease_name");
		if (rows.isEmpty()) {
			throw new Request.Fail("-10003");
		}
		return Request.ok().fluentPut("list", rows);
	}

	private static List<JSONObject> newestFirst(List<JSONObject> rows, String timeKey) {
		List<JSONObject> sorted = new ArrayList<>(rows);
		sorted.sort(Comparator.comparing((JSONObject q) -> q.getString(timeKey)).reversed());
		return sorted;
	}

	private static int replyCount(JSONObject question) {
		int n = 0;
		for (JSONObject reply : StandInServer.table("qa_reply")) {
			n += question.getString("question_id").equals(reply.getString("question_id")) ? 1 : 0;
		}
		return n;
	}

	private static JSONObject withReplyNum(JSONObject question) {
		return ((JSONObject) question.clone()).fluentPut("reply_num", String.valueOf(replyCount(question)));
	}

	/** The longest text both contain ("" when they share no character). */
	private static String commonWord(String a, String b) {
		String best = "";
		for (int i = 0; i < a.length(); i++) {
			for (int j = i + best.length() + 1; j <= a.length() && b.contains(a.substring(i, j)); j++) {
				best = a.substring(i, j);
			}
		}
		return best;
	}

	/** "3, 7" or "3,7" as ids. */
	private static List<String> ids(String text) {
		List<String> out = new ArrayList<>();
		if (text != null) {
			for (String s : text.split(",")) {
				if (!s.trim().isEmpty()) {
					out.add(s.trim());
				}
			}
		}
		return out;
	}
}

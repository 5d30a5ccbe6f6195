package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints (stubs/) of friends, posts and groups. Tables: "friend" (user_id,
 * friend_id; one row per direction), "friend_request" (from_user_id, to_user_id, message, is_read,
 * is_friend), "content" (content_id, user_id, content, add_time (unix s; sent as yyyy-MM-dd HH:mm), pics, type, from, ci_id), "review"
 * (review_id, content_id, user_id, review_content, review_time; review_content "approve" is a like),
 * "vsun_group" (vsun_group_id, group_jid, group_name, user_id = its admin) and "vsun_group_member"
 * (vsun_group_id, user_id). Users are the rows of "member". These lists page from 0.
 */
public final class FriendsApi implements StandInServer.Area {
	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("user_content_list", r -> feed(r, "member_id", true));
		e.put("userContentList", r -> feed(r, "user_id", false));
		e.put("user_review", FriendsApi::review);
		e.put("userReview", FriendsApi::review);
		e.put("user_delete_review", FriendsApi::deleteReview);
		e.put("user_delete_content", FriendsApi::deleteContent);
		e.put("user_publish_content", FriendsApi::publish);
		e.put("user_friend_list", r -> friends(r, null));
		e.put("user_search_friend", r -> friends(r, r.get("message")));
		e.put("user_friend_list_andriod", r -> friends(r, null));
		e.put("user_delete_friend", FriendsApi::deleteFriend);
		e.put("user_friend_details", FriendsApi::details);
		e.put("user_seek_friend", r -> seek(r, true));
		e.put("userSeekFriend", r -> seek(r, false));
		e.put("addUserFriends", FriendsApi::request);
		e.put("user_add_friend_list", FriendsApi::requests);
		e.put("user_is_add_friend", FriendsApi::answer);
		e.put("setVsunGroup", FriendsApi::group);
		e.put("quitVsunGroup", r -> leave(r, false));
		e.put("deleteVsunGroup", r -> leave(r, true));
		e.put("addGroupMember", r -> members(r, true));
		e.put("kickVsunGroup", r -> members(r, false));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** A member as friend lists show it. */
	private static JSONObject user(JSONObject m) {
		String name = m.getString("member_nickname");
		// the seeded users carry the initial of their name's pinyin; others get their first letter or #
		String letter = m.containsKey("letter") ? m.getString("letter") : name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase();
		return new JSONObject(true).fluentPut("user_id", m.getString("member_id")).fluentPut("friend_id", m.getString("member_id"))
				.fluentPut("user_name", name).fluentPut("nickname", name).fluentPut("phone", m.getString("phone"))
				.fluentPut("sex", m.getString("sex")).fluentPut("head_portrait_thumb", m.getString("member_head_thumbnail"))
				.fluentPut("head_portrait_thmb", m.getString("member_head_thumbnail"))
				.fluentPut("region_name", m.getString("last_region_name")).fluentPut("region_id", m.getString("area_id"))
				.fluentPut("birthday", m.getString("birthday")).fluentPut("letter", letter.matches("[A-Z]") ? letter : "#");
	}

	private static boolean friends(String a, String b) {
		return friendIds(a).contains(b);
	}

	private static List<String> friendIds(String id) {
		List<String> out = new ArrayList<>();
		for (JSONObject f : StandInServer.table("friend")) {
			if (id.equals(f.getString("user_id"))) {
				out.add(f.getString("friend_id"));
			}
		}
		return out;
	}

	/** Posts of the user and the user's friends (old feed) or of the user alone, newest first. */
	private static Object feed(Request r, String idKey, boolean withFriends) throws Exception {
		r.member();
		r.need(idKey);
		String me = r.get(idKey);
		List<String> authors = withFriends ? friendIds(me) : new ArrayList<>();
		authors.add(me);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : StandInServer.table("content")) {
			if (authors.contains(c.getString("user_id"))) {
				rows.add(post(c));
			}
		}
		rows.sort((a, b) -> Long.compare(b.getLongValue("add_time"), a.getLongValue("add_time")));
		return r.page("content_reviews", "content_total_page", rows, 0, false);
	}

	private static JSONObject post(JSONObject c) {
		JSONObject author = user(StandInServer.find("member", "member_id", c.getString("user_id")));
		JSONArray pics = new JSONArray();
		for (Object p : c.getJSONArray("pics")) {
			pics.add(new JSONObject(true).fluentPut("pic", p).fluentPut("pic_thumb", p));
		}
		JSONArray likes = new JSONArray();
		JSONArray comments = new JSONArray();
		for (JSONObject v : StandInServer.table("review")) {
			if (v.getString("content_id").equals(c.getString("content_id"))) {
				JSONObject by = StandInServer.find("member", "member_id", v.getString("user_id"));
				JSONObject row = new JSONObject(true).fluentPut("review_id", v.getString("review_id"))
						.fluentPut("review_user_id", v.getString("user_id"))
						.fluentPut("review_user_name", by.getString("member_nickname"))
						.fluentPut("review_content", v.getString("review_content"))
						.fluentPut("review_time", v.getString("review_time"));
				("approve".equals(v.getString("review_content")) ? likes : comments).add(row);
			}
		}
		return new JSONObject(true).fluentPut("content_id", c.getString("content_id")).fluentPut("content", c.getString("content"))
				.fluentPut("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(c.getLongValue("add_time") * 1000)))
				.fluentPut("user_id", author.getString("user_id"))
				.fluentPut("user_name", author.getString("user_name"))
				.fluentPut("head_portrait_thumb", author.getString("head_portrait_thumb"))
				.fluentPut("content_pic", pics).fluentPut("reviews", comments)
				.fluentPut("praise", likes.isEmpty() ? "" : likes).fluentPut("comment", comments.isEmpty() ? "" : comments)
				.fluentPut("type", c.getString("type")).fluentPut("from", c.getString("from")).fluentPut("ci_id", c.getString("ci_id"));
	}

	private static Object review(Request r) throws Exception {
		JSONObject me = r.member();
		r.need("content_id", "review_content");
		if (StandInServer.find("content", "content_id", r.get("content_id")) == null) {
			throw new Request.Fail("-10003");
		}
		String time = String.valueOf(now());
		JSONObject row = StandInServer.insert("review", "review_id", new JSONObject(true)
				.fluentPut("content_id", r.get("content_id")).fluentPut("user_id", me.getString("member_id"))
				.fluentPut("review_content", r.get("review_content")).fluentPut("review_time", time));
		return Request.ok().fluentPut("review_id", row.getString("review_id")).fluentPut("review_time", time)
				.fluentPut("review_content", r.get("review_content"));
	}

	/** Answers as text, as the app reads it. */
	private static Object deleteReview(Request r) throws Exception {
		JSONObject me = r.member();
		r.need("review_id");
		JSONObject row = StandInServer.find("review", "review_id", r.get("review_id"));
		if (row == null || !row.getString("user_id").equals(me.getString("member_id"))) {
			return "{\"state\":\"-10003\"}";
		}
		StandInServer.table("review").remove(row);
		return "{\"state\":\"10001\"}";
	}

	private static Object deleteContent(Request r) throws Exception {
		JSONObject me = r.member();
		r.need("content_id");
		JSONObject row = StandInServer.find("content", "content_id", r.get("content_id"));
		if (row == null || !row.getString("user_id").equals(me.getString("member_id"))) {
			throw new Request.Fail("-10003");
		}
		StandInServer.table("content").remove(row);
		StandInServer.table("review").removeIf(v -> v.getString("content_id").equals(row.getString("content_id")));
		return Request.ok();
	}

	/** Multipart: content and up to 6 files pic[] (the parts keep the last one per name, so each is numbered). */
	private static Object publish(Request r) throws Exception {
		JSONObject me = r.member();
		JSONArray pics = new JSONArray();
		for (String part : new ArrayList<>(r.files.keySet())) {
			if (part.startsWith("pic")) {
				pics.add("http://127.0.0.1:" + StandInServer.PORT
						+ r.keep(part, "/weixun/data/content/", System.nanoTime() + ".jpg"));
			}
		}
		if ((r.get("content") == null || r.get("content").isEmpty()) && pics.isEmpty()) {
			throw new Request.Fail("-10001");
		}
		StandInServer.insert("content", "content_id", new JSONObject(true).fluentPut("user_id", me.getString("member_id"))
				.fluentPut("content", r.get("content") == null ? "" : r.get("content")).fluentPut("add_time", String.valueOf(now()))
				.fluentPut("pics", pics).fluentPut("type", "1").fluentPut("from", "1").fluentPut("ci_id", ""));
		return Request.ok();
	}

	/** The user's friends, those whose name or phone holds word when given (-10003 when none does). */
	private static Object friends(Request r, String word) throws Exception {
		JSONObject me = r.member();
		List<JSONObject> rows = new ArrayList<>();
		for (String id : friendIds(me.getString("member_id"))) {
			JSONObject u = user(StandInServer.find("member", "member_id", id));
			if (word == null || u.getString("user_name").contains(word) || u.getString("phone").contains(word)) {
				rows.add(u);
			}
		}
		if (word != null && rows.isEmpty()) {
			throw new Request.Fail("-10003");
		}
		rows.sort((a, b) -> a.getString("letter").compareTo(b.getString("letter")));
		return r.page("friend_list", "total_page", rows, 0, false);
	}

	private static Object deleteFriend(Request r) throws Exception {
		JSONObject me = r.member();
		r.need("to_user_id");
		String a = me.getString("member_id");
		String b = r.get("to_user_id");
		if (!friends(a, b)) {
			throw new Request.Fail("-10003");
		}
		StandInServer.table("friend").removeIf(f -> f.getString("user_id").equals(a) && f.getString("friend_id").equals(b)
				|| f.getString("user_id").equals(b) && f.getString("friend_id").equals(a));
		return Request.ok();
	}

	private static Object details(Request r) throws Exception {
		r.member();
		// the older profile screen (Add_Friend_Info_Activity) asks with details_doctor_id and reads doctor_name
		String id = r.get("details_user_id") != null ? r.get("details_user_id") : r.get("details_doctor_id");
		JSONObject m = StandInServer.find("member", "member_id", id);
		if (m == null) {
			throw new Request.Fail("-10003");
		}
		JSONObject u = user(m);
		return Request.ok().fluentPut("friend_list", Collections.singletonList(u.fluentPut("doctor_name", u.getString("user_name"))));
	}

	/** Other users by name or phone (old form: uid_id, has_add), or by name, city and sex (new form: is_friend). */
	private static Object seek(Request r, boolean old) throws Exception {
		String me = r.member().getString("member_id");
		String word = r.get("message") == null ? "" : r.get("message");
		String region = r.get("region_id") == null ? "" : r.get("region_id");
		String sex = r.get("sex") == null ? "" : r.get("sex");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : StandInServer.table("member")) {
			JSONObject u = user(m);
			if (u.getString("user_id").equals(me) || !(u.getString("user_name").contains(word) || u.getString("phone").contains(word))
					|| !u.getString("region_id").startsWith(region.replaceAll("0+$", ""))
					|| !sex.isEmpty() && !sex.equals(u.getString("sex"))) {
				continue;
			}
			String isFriend = friends(me, u.getString("user_id")) ? "1" : "0";
			rows.add(u.fluentPut("uid_id", u.getString("user_id")).fluentPut(old ? "has_add" : "is_friend", isFriend));
		}
		return r.page("friend_list", "total_page", rows, 0, false);
	}

	/** A friend request; -10003 when already friends or already asked. */
	private static Object request(Request r) throws Exception {
		String me = r.member().getString("member_id");
		r.need("to_user_id");
		String to = r.get("to_user_id");
		if (StandInServer.find("member", "member_id", to) == null || friends(me, to)) {
			throw new Request.Fail("-10003");
		}
		for (JSONObject q : StandInServer.table("friend_request")) {
			if (q.getString("from_user_id").equals(me) && q.getString("to_user_id").equals(to) && "".equals(q.getString("is_friend"))) {
				throw new Request.Fail("-10003");
			}
		}
		StandInServer.insert("friend_request", "request_id", new JSONObject(true).fluentPut("from_user_id", me).fluentPut("to_user_id", to)
				.fluentPut("message", r.get("message") == null ? "" : r.get("message")).fluentPut("is_read", "0").fluentPut("is_friend", ""));
		return Request.ok();
	}

	private static Object requests(Request r) throws Exception {
		String me = r.member().getString("member_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject q : StandInServer.table("friend_request")) {
			if (q.getString("to_user_id").equals(me)) {
				JSONObject u = user(StandInServer.find("member", "member_id", q.getString("from_user_id")));
				rows.add(0, u.fluentPut("message", q.getString("message")).fluentPut("is_read", q.getString("is_read"))
						.fluentPut("is_friend", q.getString("is_friend")));
			}
		}
		return r.page("add_friend_list", "total_page", rows, 0, false);
	}

	/** Accepts (is_friend 1) or refuses (0) the request of from_user_id. */
	private static Object answer(Request r) throws Exception {
		String me = r.member().getString("member_id");
		r.need("from_user_id", "is_friend");
		String from = r.get("from_user_id");
		JSONObject q = null;
		for (JSONObject row : StandInServer.table("friend_request")) {
			if (row.getString("from_user_id").equals(from) && row.getString("to_user_id").equals(me)) {
				q = row;
			}
		}
		if (q == null) {
			throw new Request.Fail("-10003");
		}
		String yes = "1".equals(r.get("is_friend")) ? "1" : "0";
		q.put("is_read", "1");
		q.put("is_friend", yes);
		if ("1".equals(yes) && !friends(me, from)) {
			StandInServer.table("friend").add(new JSONObject(true).fluentPut("user_id", me).fluentPut("friend_id", from));
			StandInServer.table("friend").add(new JSONObject(true).fluentPut("user_id", from).fluentPut("friend_id", me));
		}
		return Request.ok().fluentPut("is_friend", yes);
	}

	private static JSONObject groupOf(Request r) throws Exception {
		r.need("vsun_group_id");
		JSONObject g = StandInServer.find("vsun_group", "vsun_group_id", r.get("vsun_group_id"));
		if (g == null) {
			throw new Request.Fail("-10003");
		}
		return g;
	}

	private static List<JSONObject> membersOf(String groupId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject m : StandInServer.table("vsun_group_member")) {
			if (m.getString("vsun_group_id").equals(groupId)) {
				out.add(m);
			}
		}
		return out;
	}

	/** The group's members and settings; group_name renames it (admin only). */
	private static Object group(Request r) throws Exception {
		String me = r.member().getString("member_id");
		JSONObject g = groupOf(r);
		String name = r.get("group_name");
		if (name != null && !name.isEmpty()) {
			if (!me.equals(g.getString("user_id"))) {
				throw new Request.Fail("-10003");
			}
			g.put("group_name", name);
		}
		List<JSONObject> users = new ArrayList<>();
		for (JSONObject m : membersOf(g.getString("vsun_group_id"))) {
			JSONObject u = user(StandInServer.find("member", "member_id", m.getString("user_id")));
			users.add(u.fluentPut("is_admin", u.getString("user_id").equals(g.getString("user_id")) ? "1" : "0"));
		}
		return Request.ok().fluentPut("user_list", users).fluentPut("list_set", new JSONObject(true)
				.fluentPut("group_jid", g.getString("group_jid")).fluentPut("group_name", g.getString("group_name")));
	}

	/** A member leaves; the admin dissolves the group (others get -10003 there). */
	private static Object leave(Request r, boolean dissolve) throws Exception {
		String me = r.member().getString("member_id");
		JSONObject g = groupOf(r);
		String id = g.getString("vsun_group_id");
		if (dissolve) {
			if (!me.equals(g.getString("user_id"))) {
				throw new Request.Fail("-10003");
			}
			StandInServer.table("vsun_group").remove(g);
			StandInServer.table("vsun_group_member").removeIf(m -> m.getString("vsun_group_id").equals(id));
		} else if (!StandInServer.table("vsun_group_member").removeIf(m -> m.getString("vsun_group_id").equals(id)
				&& m.getString("user_id").equals(me)) & !StandInServer.table("group_attention").removeIf(
				a -> a.getString("vsun_group_id").equals(id) && a.getString("user_id").equals(me))) {
			// a circle's followers (group_attention) leave it the same way
			throw new Request.Fail("-10003");
		}
		return Request.ok();
	}

	/** The admin adds or removes the users of user_ids (comma separated). */
	private static Object members(Request r, boolean add) throws Exception {
		String me = r.member().getString("member_id");
		JSONObject g = groupOf(r);
		r.need("user_ids");
		if (!me.equals(g.getString("user_id")) && !add) {
			throw new Request.Fail("-10003");
		}
		String id = g.getString("vsun_group_id");
		for (String user : r.get("user_ids").split(",")) {
			StandInServer.table("vsun_group_member").removeIf(m -> m.getString("vsun_group_id").equals(id)
					&& m.getString("user_id").equals(user));
			if (add && StandInServer.find("member", "member_id", user) != null) {
				StandInServer.table("vsun_group_member").add(new JSONObject(true).fluentPut("vsun_group_id", id).fluentPut("user_id", user));
			}
		}
		return Request.ok();
	}
}

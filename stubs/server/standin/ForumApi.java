package standin;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server (stubs/) of the circle bar (圈吧), the app's web forum under
 * /quanba/index.php/forum/article/: its pages (hot, newest, my posts, a section, a user's
 * centre, an article with its comments) and the calls the app makes: sign-in and anonymous web
 * sessions (PHPSESSID cookie), comments and replies, the replied-to user's name, search, the
 * sections, new posts.
 * <p>
 * Tables: circle_bar_post (an article: article_id, cate_id, user_id, title, content, add_time in
 * seconds, article_url, cate_url, cate_name; the home tab shows them too), forum_category
 * (cate_id, cate_name), forum_comment (comment_id, article_id, user_id ("" for a guest),
 * to_comment_id, content, add_time), web_session (PHPSESSID, user_id ("" for a guest)).
 * Pages link articles as articleDetail?article_id=, sections as category?cate_id=, users as
 * userCenter?uid=, replies as review.html?aid=&amp;cid=&amp;rid= and sign-in as /applogin, which the app
 * catches.
 */
public final class ForumApi implements StandInServer.Area {
	static final String ARTICLE = CenterApi.BASE + "/quanba/index.php/forum/article/";

	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("appLogin", ForumApi::login);
		e.put("setNewVersion", r -> session(r, ""));
		e.put("index", r -> list("热门", articles(null, null), true));
		e.put("articleList", r -> list("最新", articles(null, null), false));
		e.put("focusArticle", ForumApi::myPosts);
		e.put("category", ForumApi::category);
		e.put("userCenter", ForumApi::userCenter);
		e.put("articleDetail", ForumApi::article);
		e.put("createComment", r -> comment(r, "articleId", null));
		e.put("appReview", r -> comment(r, "a_id", "r_id"));
		e.put("getReviewName", ForumApi::reviewName);
		e.put("searchArticle", ForumApi::search);
		e.put("getCategory", r -> Request.ok().fluentPut("list", StandInServer.table("forum_category")));
		e.put("createArticle", ForumApi::post);
	}

	/** A new web session of user ("" a guest), handed over as the PHPSESSID cookie. */
	private static Object session(Request r, String user) {
		String id = UUID.randomUUID().toString().replace("-", "");
		StandInServer.table("web_session").add(new JSONObject(true).fluentPut("PHPSESSID", id).fluentPut("user_id", user));
		r.cookies.put("PHPSESSID", id);
		return Request.ok();
	}

	/** Signs phone in with its password (md5) and starts its web session; -10003 for a wrong one. */
	private static Object login(Request r) throws Exception {
		r.need("phone", "pwd");
		JSONObject m = StandInServer.find("member", "phone", r.get("phone"));
		if (m == null || !m.getString("pwd").equals(r.get("pwd"))) {
			throw new Request.Fail("-10003");
		}
		return session(r, m.getString("member_id"));
	}

	/** The user of the request's web session, "" for a guest or none. */
	private static String sessionUser(Request r) {
		JSONObject s = StandInServer.find("web_session", "PHPSESSID", r.sentCookies.get("PHPSESSID"));
		return s == null ? "" : s.getString("user_id");
	}

	/** The articles of a section and / or a user (null: any), newest first. */
	private static List<JSONObject> articles(String cate, String user) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : StandInServer.table("circle_bar_post")) {
			if ((cate == null || cate.equals(a.getString("cate_id"))) && (user == null || user.equals(a.getString("user_id")))) {
				rows.add(a);
			}
		}
		rows.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("add_time")).reversed());
		return rows;
	}

	private static List<JSONObject> comments(String article) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : StandInServer.table("forum_comment")) {
			if (article.equals(c.getString("article_id"))) {
				rows.add(c);
			}
		}
		return rows;
	}

	private static String time(JSONObject row) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(row.getLongValue("add_time") * 1000));
	}

	private static String text(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String author(String user) {
		return user == null || user.isEmpty() ? "匿名用户" : CircleApi.nickname(user);
	}

	private static String page(String title, CharSequence body) {
		StringBuilder nav = new StringBuilder("<p>");
		for (JSONObject c : StandInServer.table("forum_category")) {
			nav.append("<a href=\"").append(ARTICLE).append("category?cate_id=").append(c.getString("cate_id")).append("\">")
					.append(text(c.getString("cate_name"))).append("</a> ");
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + text(title) + "</title></head><body><h3>"
				+ text(title) + "</h3>" + nav + "</p>" + body + "</body></html>";
	}

	/** A list page of articles; hot: the most commented first. */
	private static String list(String title, List<JSONObject> rows, boolean hot) {
		if (hot) {
			rows.sort(Comparator.comparingInt((JSONObject a) -> comments(a.getString("article_id")).size()).reversed());
		}
		StringBuilder body = new StringBuilder("<ul>");
		for (JSONObject a : rows) {
			body.append("<li><a href=\"").append(ARTICLE).append("articleDetail?article_id=").append(a.getString("article_id"))
					.append("\">").append(text(a.getString("title"))).append("</a> <a href=\"").append(ARTICLE)
					.append("userCenter?uid=").append(a.getString("user_id")).append("\">").append(text(author(a.getString("user_id"))))
					.append("</a> ").append(time(a)).append(" 评论").append(comments(a.getString("article_id")).size()).append("</li>");
		}
		return page(title, body.append(rows.isEmpty() ? "<li>暂无帖子</li>" : "").append("</ul>"));
	}

	private static Object myPosts(Request r) {
		String user = sessionUser(r);
		if (user.isEmpty()) {
			return page("动态", "<p><a href=\"" + CenterApi.BASE + "/applogin\">登录后查看我的帖子</a></p>");
		}
		return list("动态", articles(null, user), false);
	}

	private static Object category(Request r) throws Exception {
		r.need("cate_id");
		JSONObject c = StandInServer.find("forum_category", "cate_id", r.get("cate_id"));
		if (c == null) {
			throw new Request.Fail("-10003");
		}
		return list(c.getString("cate_name"), articles(c.getString("cate_id"), null), false);
	}

	private static Object userCenter(Request r) throws Exception {
		r.need("uid");
		return list(author(r.get("uid")) + "的帖子", articles(null, r.get("uid")), false);
	}

	private static Object article(Request r) throws Exception {
		r.need("article_id");
		JSONObject a = StandInServer.find("circle_bar_post", "article_id", r.get("article_id"));
		if (a == null) {
			throw new Request.Fail("-10003");
		}
		StringBuilder body = new StringBuilder("<p>").append(text(author(a.getString("user_id")))).append(" ").append(time(a))
				.append("</p><p>").append(text(a.getString("content"))).append("</p><ul>");
		for (JSONObject c : comments(a.getString("article_id"))) {
			body.append("<li>").append(text(author(c.getString("user_id"))));
			JSONObject to = StandInServer.find("forum_comment", "comment_id", c.getString("to_comment_id"));
			if (to != null) {
				body.append(" 回复 ").append(text(author(to.getString("user_id"))));
			}
			body.append("：").append(text(c.getString("content"))).append(" <a href=\"").append(ARTICLE).append("review.html?aid=")
					.append(a.getString("article_id")).append("&cid=").append(a.getString("cate_id")).append("&rid=")
					.append(c.getString("comment_id")).append("\">回复</a></li>");
		}
		return page(a.getString("title"), body.append("</ul>"));
	}

	/** A comment on an article (to: the comment answered); a guest's user_id is "", an unknown one -10002. */
	private static Object comment(Request r, String articleKey, String toKey) throws Exception {
		r.need(articleKey, "content");
		String user = r.get("user_id") == null ? "" : r.get("user_id");
		if (!user.isEmpty() && StandInServer.find("member", "member_id", user) == null) {
			throw new Request.Fail("-10002");
		}
		if (StandInServer.find("circle_bar_post", "article_id", r.get(articleKey)) == null) {
			throw new Request.Fail("-10003");
		}
		StandInServer.insert("forum_comment", "comment_id", new JSONObject(true).fluentPut("article_id", r.get(articleKey))
				.fluentPut("user_id", user).fluentPut("to_comment_id", toKey == null || r.get(toKey) == null ? "" : r.get(toKey))
				.fluentPut("content", r.get("content")).fluentPut("add_time", String.valueOf(System.currentTimeMillis() / 1000)));
		return Request.ok();
	}

	/** The name of the author of comment r_id. */
	private static Object reviewName(Request r) throws Exception {
		r.need("r_id");
		JSONObject c = StandInServer.find("forum_comment", "comment_id", r.get("r_id"));
		if (c == null) {
			throw new Request.Fail("-10003");
		}
		return Request.ok().fluentPut("username", author(c.getString("user_id")));
	}

	/** Articles whose title or content holds keyword, newest first. */
	private static Object search(Request r) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : r.search(articles(null, null), "keyword", "title", "content")) {
			JSONObject m = StandInServer.find("member", "member_id", a.getString("user_id"));
			rows.add(new JSONObject(true).fluentPut("article_id", a.getString("article_id")).fluentPut("url", a.getString("article_url"))
					.fluentPut("title", a.getString("title")).fluentPut("content", a.getString("content"))
					.fluentPut("head_portrait_thumb", m == null ? "" : m.getString("member_head_thumbnail"))
					.fluentPut("count_comment", String.valueOf(comments(a.getString("article_id")).size())).fluentPut("add_time", time(a)));
		}
		return r.page("lists", "total_page", rows, 0, false);
	}

	/** A new article of user_id in section cate_id. */
	private static Object post(Request r) throws Exception {
		r.need("user_id", "cate_id", "title", "content");
		if (StandInServer.find("member", "member_id", r.get("user_id")) == null) {
			throw new Request.Fail("-10002");
		}
		JSONObject c = StandInServer.find("forum_category", "cate_id", r.get("cate_id"));
		if (c == null) {
			throw new Request.Fail("-10003");
		}
		JSONObject a = StandInServer.insert("circle_bar_post", "article_id", new JSONObject(true).fluentPut("cate_id", c.getString("cate_id"))
				.fluentPut("cate_name", c.getString("cate_name")).fluentPut("cate_pic", "").fluentPut("user_id", r.get("user_id"))
				.fluentPut("title", r.get("title")).fluentPut("content", r.get("content"))
				.fluentPut("add_time", String.valueOf(System.currentTimeMillis() / 1000))
				.fluentPut("cate_url", ARTICLE + "category?cate_id=" + c.getString("cate_id")));
		a.put("article_url", ARTICLE + "articleDetail?article_id=" + a.getString("article_id"));
		return Request.ok();
	}
}

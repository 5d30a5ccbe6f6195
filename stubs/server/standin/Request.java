package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stand-in server (stubs/): its parameters from the GET query, a url-encoded
 * form or a multipart body, its uploaded files, and the helpers endpoints share.
 */
public final class Request {
	/** Ends an endpoint with {"state": state}. */
	public static final class Fail extends Exception {
		final String state;

		public Fail(String state) {
			super(state);
			this.state = state;
		}
	}

	/** An uploaded file part. */
	public static final class Upload {
		public final String fileName;
		public final byte[] data;

		Upload(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	public final Map<String, String> params = new HashMap<>();
	public final Map<String, Upload> files = new HashMap<>();
	/** The path asked, for endpoints whose URL carries path parameters. */
	public final String path;
	/** Cookies the answer sets (Set-Cookie, path /). */
	public final Map<String, String> cookies = new HashMap<>();
	/** Cookies the request sent (Cookie header). */
	public final Map<String, String> sentCookies = new HashMap<>();

	Request(HttpExchange ex, byte[] body) throws Exception {
		path = ex.getRequestURI().getPath();
		for (String c : String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).split(";\\s*")) {
			if (c.contains("=")) {
				sentCookies.put(c.substring(0, c.indexOf('=')), c.substring(c.indexOf('=') + 1));
			}
		}
		form(ex.getRequestURI().getRawQuery());
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) {
			multipart(body, ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1));
		} else {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** A parameter, or null when not sent. */
	public String get(String key) {
		return params.get(key);
	}

	/** Fails with -10001 unless every key was sent non-empty. */
	public void need(String... keys) throws Fail {
		for (String k : keys) {
			String v = params.get(k);
			if (v == null || v.isEmpty() || "null".equals(v)) {
				throw new Fail("-10001");
			}
		}
	}

	/** The member whose token was sent; fails with -10001 without one, -10002 for an unknown one. */
	public JSONObject member() throws Fail {
		need("token");
		String id = StandInServer.TOKENS.get(get("token"));
		if (id == null) {
			throw new Fail("-10002");
		}
		return StandInServer.find("member", "member_id", id);
	}

	/** {"state":"10001"}. */
	public static JSONObject ok() {
		return new JSONObject(true).fluentPut("state", "10001");
	}

	/** The rows whose fields equal each of the given parameters that was sent non-empty. */
	public List<JSONObject> where(List<JSONObject> rows, String... keys) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : rows) {
			boolean all = true;
			for (String k : keys) {
				String v = get(k);
				all &= v == null || v.isEmpty() || v.equals(row.getString(k));
			}
			if (all) {
				out.add(row);
			}
		}
		return out;
	}

	/** The rows where one of the fields contains the text of parameter param (all rows when it is empty). */
	public List<JSONObject> search(List<JSONObject> rows, String param, String... fields) {
		String word = get(param);
		if (word == null || word.isEmpty()) {
			return rows;
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject row : rows) {
			for (String f : fields) {
				if (String.valueOf(row.get(f)).contains(word)) {
					out.add(row);
					break;
				}
			}
		}
		return out;
	}

	/**
	 * ok() with listKey = a copy of the rows of the page asked by page (or current_page), counted
	 * from first (0 or 1), of count_per_page (or page_number, or count) rows, 10 by default, and
	 * totalKey = the number of pages (an int); -10003 for a page without rows when emptyFails.
	 */
	public JSONObject page(String listKey, String totalKey, List<JSONObject> rows, int first, boolean emptyFails) throws Fail {
		int page = number(get("page") != null ? get("page") : get("current_page"), first, first);
		String size = get("count_per_page") != null ? get("count_per_page") : get("page_number") != null ? get("page_number") : get("count");
		int count = number(size, 10, 1);
		int from = Math.min(rows.size(), Math.max(0, (page - first) * count));
		if (emptyFails && from >= rows.size()) {
			throw new Fail("-10003");
		}
		return ok().fluentPut(listKey, new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + count))))
				.fluentPut(totalKey, (rows.size() + count - 1) / count);
	}

	/** Keeps the uploaded part under dir (e.g. "/weixun/data/xmpp_chat/") as name; returns its path or null. */
	public String keep(String part, String dir, String name) {
		Upload u = files.get(part);
		if (u == null) {
			return null;
		}
		String path = dir + (name == null || name.isEmpty() ? u.fileName : name);
		StandInServer.keepFile(path, u.data);
		return path;
	}

	/**
	 * The number that s starts with (decimals cut off, "4.5分" is 4) as an int of at least least, or
	 * otherwise when s is null or starts with no number.
	 */
	static int number(String s, int otherwise, int least) {
		try {
			return Math.max(least, (int) Double.parseDouble(s.replaceAll("[^0-9.].*$", "")));
		} catch (Exception e) {
			return otherwise;
		}
	}

	private void form(String text) throws Exception {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private void multipart(byte[] body, byte[] boundary) {
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2; // the line break after the boundary
			int next = indexOf(body, boundary, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=\"")) {
				// a repeated name (e.g. "pic[]") keeps each part: the later ones as name + a number
				files.put(files.containsKey(name) ? name + files.size() : name, new Upload(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), value));
			} else {
				params.put(name, new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}

package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;

/**
 * Stand-in for the app's HTTP server, which can't be had (stubs/: not the real server).
 * Listens on 127.0.0.1:8866 (string resource server_host). Each endpoint is found by the last path
 * segment the app calls (an earlier segment when the URL carries path parameters); a path that
 * names an uploaded file or a file under www/ on the class path is served as that file.
 * <p>
 * Endpoints come from the classes of this package that implement {@link Area}: each registers its
 * names in {@link Area#register}. Data are tables (lists of JSON rows) loaded from seed.json, one
 * top-level key per table, and reset to it by {@link #reset()}. SMS codes are written to stderr and
 * kept for {@link #smsCode(String)}. Registering a phone creates the XMPP account u_&lt;phone&gt;@vsun
 * on the stand-in prosody ({@link #startXmpp()}, config stubs/prosody/prosody.cfg.lua).
 * <p>
 * Tests use it through {@link StandIn}. By hand: run {@link #main} (argument: the app's
 * Constant.password to start prosody too) and curl http://127.0.0.1:8866/weixun/admin.php/interface/member_login.
 */
public final class StandInServer {
	public static final int PORT = 8866;
	public static final int XMPP_PORT = 5222;
	private static FileLock portLock;

	/** A group of endpoints; every class of this package implementing it is registered at start. */
	public interface Area {
		void register(Map<String, Endpoint> endpoints);
	}

	/** Answers one endpoint: a JSON object (or map), a String, or byte[]; may throw Request.Fail. */
	public interface Endpoint {
		Object answer(Request r) throws Exception;
	}

	private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
	private static final Map<String, List<JSONObject>> TABLES = new HashMap<>();
	private static final Map<String, byte[]> FILES = new HashMap<>();
	private static final Map<String, Map<String, String>> RECEIVED = new HashMap<>();
	private static final AtomicInteger IN_FLIGHT = new AtomicInteger();
	private static final Map<String, String[]> CODES = new HashMap<>();
	static final Map<String, String> TOKENS = new HashMap<>();
	private static final Random RANDOM = new Random();
	private static HttpServer http;
	private static Process prosody;
	private static String xmppPassword;

	private StandInServer() {
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : null);
		if (args.length > 0) {
			startXmpp();
		}
		System.err.println("[stand-in] listening on 127.0.0.1:" + PORT);
	}

	/** Starts the server once per JVM; xmppPassword is the app's Constant.password. */
	public static synchronized void start(String password) throws Exception {
		xmppPassword = password;
		if (http != null) {
			return;
		}
		// one test JVM at a time on this machine owns the fixed ports; another waits here until it ends
		if (portLock == null) {
			portLock = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "standin-" + PORT + ".lock"), "rw")
					.getChannel().lock();
		}
		if (ENDPOINTS.isEmpty()) {
			findAreas();
		}
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/", StandInServer::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
	}

	/** Starts prosody once per JVM with a fresh data folder under target/prosody. */
	public static synchronized void startXmpp() throws Exception {
		if (prosody != null) {
			return;
		}
		File base = new File(System.getProperty("basedir", ".")).getAbsoluteFile();
		File dir = new File(base, "target/prosody");
		deleteTree(dir);
		new File(dir, "data").mkdirs();
		String cfg = new String(Files.readAllBytes(new File(base, "stubs/prosody/prosody.cfg.lua").toPath()),
				StandardCharsets.UTF_8);
		File cfgFile = new File(dir, "prosody.cfg.lua");
		Files.write(cfgFile.toPath(), cfg.replace("XMPP_DIR", dir.getPath()).getBytes(StandardCharsets.UTF_8));
		prosody = new ProcessBuilder("prosody", "-F", "--config", cfgFile.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(dir, "prosody.out")).start();
		for (int i = 0; !listening(XMPP_PORT); i++) {
			if (i == 100 || !prosody.isAlive()) {
				throw new IllegalStateException("prosody did not start, see " + dir + "/prosody.out");
			}
			Thread.sleep(100);
		}
		for (JSONObject member : table("member")) {
			createXmppAccount(member.getString("phone"));
		}
	}

	public static synchronized void stop() {
		if (prosody != null) {
			prosody.destroy();
			prosody = null;
		}
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	/** Back to the seed: tables, uploads, tokens, SMS codes and the record of requests. */
	public static synchronized void reset() throws Exception {
		TABLES.clear();
		JSONObject seed;
		try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
			seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
		}
		for (String name : seed.keySet()) {
			TABLES.put(name, new ArrayList<>(seed.getJSONArray(name).toJavaList(JSONObject.class)));
		}
		FILES.clear();
		TOKENS.clear();
		CODES.clear();
		RECEIVED.clear();
	}

	/** The rows of a table (created empty when the seed has none); change them under this class's lock. */
	public static synchronized List<JSONObject> table(String name) {
		return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first row whose key has this value (compared as text), or null. */
	public static synchronized JSONObject find(String table, String key, Object value) {
		for (JSONObject row : table(table)) {
			if (String.valueOf(value).equals(row.getString(key))) {
				return row;
			}
		}
		return null;
	}

	/** Adds the row with the next free id under idKey (the largest id + 1, as text). */
	public static synchronized JSONObject insert(String table, String idKey, JSONObject row) {
		long max = 0;
		for (JSONObject r : table(table)) {
			max = Math.max(max, r.getLongValue(idKey));
		}
		row.put(idKey, String.valueOf(max + 1));
		table(table).add(row);
		return row;
	}

	/** Removes the row equal on all of its keys if there is one, else adds it; true when added. */
	public static synchronized boolean toggle(String table, JSONObject row) {
		for (JSONObject r : table(table)) {
			if (r.entrySet().containsAll(row.entrySet())) {
				table(table).remove(r);
				return false;
			}
		}
		table(table).add(row);
		return true;
	}

	/** Keeps a file to serve at path (as the app requests it, e.g. "/weixun/data/xmpp_chat/a.jpg"). */
	public static synchronized void keepFile(String path, byte[] data) {
		FILES.put(path, data);
	}

	/** "Sends" an SMS code for purpose ("reg", "pwd"): writes it to stderr and keeps it. */
	public static synchronized String sendSms(String phone, String purpose) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(phone, new String[] {code, purpose, String.valueOf(System.currentTimeMillis())});
		System.err.println("[stand-in] SMS to " + phone + ": " + code);
		return code;
	}

	/** The last SMS code sent to phone, or null. */
	public static synchronized String smsCode(String phone) {
		String[] c = CODES.get(phone);
		return c == null ? null : c[0];
	}

	/** Checks and uses up a code: null when right, else the state: -10004 wrong, -10005 none or older than 10 min. */
	static synchronized String useSms(String phone, String purpose, String code) {
		String[] c = CODES.get(phone);
		if (c == null || !c[1].equals(purpose) || System.currentTimeMillis() - Long.parseLong(c[2]) > 600000) {
			return "-10005";
		}
		if (!c[0].equals(code)) {
			return "-10004";
		}
		CODES.remove(phone);
		return null;
	}

	/** The parameters of the last request to an endpoint, or null. */
	public static synchronized Map<String, String> received(String endpoint) {
		return RECEIVED.get(endpoint);
	}

	/** Creates u_&lt;phone&gt;@vsun with the app's XMPP password when prosody runs; an existing account stays. */
	static void createXmppAccount(String phone) {
		if (prosody == null) {
			return;
		}
		ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", XMPP_PORT, "vsun");
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection c = new XMPPConnection(cc);
		try {
			c.connect();
			new AccountManager(c).createAccount("u_" + phone, xmppPassword);
		} catch (Exception e) {
			System.err.println("[stand-in] XMPP account u_" + phone + ": " + e);
		} finally {
			c.disconnect();
		}
	}

	/** The requests being answered now. */
	public static int inFlight() {
		return IN_FLIGHT.get();
	}

	private static void handle(HttpExchange ex) {
		IN_FLIGHT.incrementAndGet();
		try {
			String path = ex.getRequestURI().getPath();
			byte[] file = staticFile(path);
			if (file != null) {
				send(ex, 200, URLConnection.guessContentTypeFromName(path), file);
				return;
			}
			String[] segments = path.split("/");
			for (int i = segments.length - 1; i >= 0; i--) {
				Endpoint endpoint = ENDPOINTS.get(segments[i]);
				if (endpoint != null) {
					answer(ex, segments[i], endpoint);
					return;
				}
			}
			System.err.println("[stand-in] no endpoint or file for " + path);
			send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
				// the client went away
			}
		} finally {
			IN_FLIGHT.decrementAndGet();
		}
	}

	private static void answer(HttpExchange ex, String name, Endpoint endpoint) throws Exception {
		Request r = new Request(ex, readAll(ex.getRequestBody()));
		Object answer;
		synchronized (StandInServer.class) {
			RECEIVED.put(name, r.params);
			System.err.println("[stand-in] " + name + " " + r.params + (r.files.isEmpty() ? "" : " files " + r.files.keySet()));
			try {
				answer = endpoint.answer(r);
			} catch (Request.Fail f) {
				answer = new JSONObject().fluentPut("state", f.state);
			}
		}
		for (Map.Entry<String, String> c : r.cookies.entrySet()) {
			ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; path=/");
		}
		byte[] body = answer instanceof byte[] ? (byte[]) answer
				: (answer instanceof String ? (String) answer : JSON.toJSONString(answer)).getBytes(StandardCharsets.UTF_8);
		// a String that starts with '<' is a web page (the forum's pages)
		boolean page = answer instanceof String && ((String) answer).startsWith("<");
		send(ex, 200, page ? "text/html; charset=utf-8" : "application/json; charset=utf-8", body);
	}

	private static byte[] staticFile(String path) throws Exception {
		synchronized (StandInServer.class) {
			if (FILES.containsKey(path)) {
				return FILES.get(path);
			}
		}
		if (path.endsWith("/") || path.contains("..")) {
			return null;
		}
		try (InputStream in = StandInServer.class.getResourceAsStream("/www" + path)) {
			return in == null ? null : readAll(in);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Registers the endpoints of every Area class in this package (a folder or a jar). */
	private static void findAreas() throws Exception {
		URL here = StandInServer.class.getResource("StandInServer.class");
		List<String> names = new ArrayList<>();
		if ("file".equals(here.getProtocol())) {
			Collections.addAll(names, new File(here.toURI()).getParentFile().list());
		} else {
			Enumeration<JarEntry> entries = ((JarURLConnection) here.openConnection()).getJarFile().entries();
			while (entries.hasMoreElements()) {
				String n = entries.nextElement().getName();
				if (n.startsWith("standin/") && n.lastIndexOf('/') == 7) {
					names.add(n.substring(8));
				}
			}
		}
		for (String n : names) {
			if (!n.endsWith(".class") || n.contains("$")) {
				continue;
			}
			Class<?> c = Class.forName("standin." + n.substring(0, n.length() - 6), false, StandInServer.class.getClassLoader());
			if (Area.class.isAssignableFrom(c) && !c.isInterface()) {
				Map<String, Endpoint> mine = new HashMap<>();
				((Area) c.getDeclaredConstructor().newInstance()).register(mine);
				for (String e : mine.keySet()) {
					if (ENDPOINTS.put(e, mine.get(e)) != null) {
						throw new IllegalStateException("endpoint " + e + " registered twice");
					}
				}
			}
		}
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}

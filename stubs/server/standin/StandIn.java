package standin;

import android.content.Context;
import android.os.Looper;

import com.briveto.net.fastdevelop.utils.FDJsonUtil;
import com.briveto.net.fastdevelop.utils.FDMD5Util;
import com.briveto.net.fastdevelop.utils.FDOtherUtil;
import com.briveto.net.fastdevelop.utils.FDSharedPreferencesUtil;
import com.calreto.tools.DataUtils;
import com.norterix.net.microsearchclient.constant.Constant;
import com.norterix.net.microsearchclient.constant.Interfaces;
import com.norterix.net.microsearchclient.groupchat.entity.UserEntity;
import com.norterix.net.microsearchclient.util.BaseApplication;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The shared JUnit rule of the app's tests and its start (stubs/): {@code @Rule public final StandIn
 * standIn = new StandIn();} starts the stand-in server ({@link StandInServer}, 127.0.0.1:8866), and
 * {@code StandIn.withXmpp()} also prosody (127.0.0.1:5222, domain vsun), once per JVM, stopped at
 * JVM exit; before each test the server's data go back to the seed. The server lives in the system
 * class loader, so every Robolectric sandbox shares it.
 * <p>
 * Seeded user: phone {@value #PHONE}, password {@value #PASSWORD} (member_id 1), for {@link #signIn()}.
 */
public final class StandIn extends ExternalResource {
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "abc123";

	private final boolean xmpp;

	public StandIn() {
		this(false);
	}

	private StandIn(boolean xmpp) {
		this.xmpp = xmpp;
	}

	/** The rule with the XMPP server too, for tests of chat. */
	public static StandIn withXmpp() {
		return new StandIn(true);
	}

	@Override
	protected void before() {
		server("start", Constant.password);
		if (xmpp) {
			server("startXmpp");
		}
		server("reset");
		// the app's session lives in static fields, which outlive one test's application
		BaseApplication.LoginSign = BaseApplication.pingSec = false;
		BaseApplication.member_id = BaseApplication.tokens = BaseApplication.phoneNum = "";
	}

	/**
	 * Lets the answers still on their way reach the main looper within this test: posted after it,
	 * they would run in the next test's start, on views of an application that is gone. A screen the
	 * test has already closed may fail on its late answer; that belongs to no test.
	 */
	@Override
	protected void after() {
		settle(true);
	}

	/**
	 * Runs the main looper until all that the app has set off is answered: no thread of the app at
	 * work and no request being answered, twice in a row (10 s at most), so that an answer that sets
	 * off another request is waited for too. For a screen that loads more than a test can see.
	 */
	public static void settle() {
		settle(false);
	}

	private static void settle(boolean afterTheTest) {
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; ) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (RuntimeException lateAnswerToAClosedScreen) {
				if (!afterTheTest) {
					throw lateAnswerToAClosedScreen;
				}
			}
			quiet = appAtWork() || (Integer) server("inFlight") > 0 ? 0 : quiet + 1;
		}
	}

	/**
	 * Whether a thread other than the test's is running (or waiting for a lock in) the app's code or
	 * its libraries' replacements, or sleeps in the app's code before it goes on: a request on its
	 * way, an answer being read, an image being loaded, an XMPP packet being dispatched, a delayed
	 * step. Threads that wait for work are idle, and so are the app's endless loops: the chat's
	 * keep-alive (smack.SendNullPackage) and the old design's poll for doctor messages
	 * (chat.MessageService), which asks again as soon as it is answered.
	 */
	private static boolean appAtWork() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			Thread.State state = t.getKey().getState();
			StackTraceElement[] stack = t.getValue();
			boolean sleeps = state == Thread.State.TIMED_WAITING && stack.length > 0
					&& "java.lang.Thread".equals(stack[0].getClassName()) && "sleep".equals(stack[0].getMethodName());
			if (t.getKey() != Thread.currentThread()
					&& (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED || sleeps) && atWork(stack)) {
				return true;
			}
		}
		return false;
	}

	private static boolean atWork(StackTraceElement[] stack) {
		boolean app = false;
		for (StackTraceElement frame : stack) {
			if (LOOPS.matcher(frame.getClassName()).lookingAt()) {
				return false;
			}
			app |= APP_CODE.matcher(frame.getClassName()).lookingAt();
		}
		return app;
	}

	private static final Pattern LOOPS = Pattern.compile(
			"com\\.norterix\\.net\\.microsearchclient\\.(smack\\.SendNullPackage|chat\\.MessageService)");
	private static final Pattern APP_CODE = Pattern.compile(
			"com\\.(norterix|briveto|calreto|zallevia|lidroid|zhy|baoyz|baidu|umeng|tencent|unionpay|nostra13)\\.|cn\\.jpush\\.|okhttp3\\.RealCall");

	/** The last SMS code the server "sent" to phone, or null. */
	public static String smsCode(String phone) {
		return (String) server("smsCode", phone);
	}

	/** The server's rows of a table (see seed.json). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> table(String name) {
		return (List<Map<String, Object>>) server("table", name);
	}

	/** The parameters the server last received at an endpoint, or null. */
	@SuppressWarnings("unchecked")
	public static Map<String, String> received(String endpoint) {
		return (Map<String, String>) server("received", endpoint);
	}

	/** {@link #waitFor(long, BooleanSupplier)} for up to 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(10000, condition);
	}

	/**
	 * Runs the paused main looper until condition holds, failing after timeoutMs. Network answers
	 * arrive from worker threads, so it sleeps between rounds; the looper's clock moves on with the
	 * waiting, so delayed posts run as they would on a device.
	 */
	public static void waitFor(long timeoutMs, BooleanSupplier condition) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			main.idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			main.idleFor(20, TimeUnit.MILLISECONDS);
		}
	}

	/** Signs the seeded user in. */
	public static void signIn() {
		signIn(PHONE, PASSWORD);
	}

	/**
	 * Logs phone in through member_login and stores what LoginActivity's success path stores: the
	 * prefs of file CalreTo, Constant.SEX/AGE, the BaseApplication session fields, red-dot files and
	 * flags, currentUser, LoginSign and the joined rooms from vsunGroupList.
	 */
	@SuppressWarnings("unchecked")
	public static void signIn(String phone, String password) {
		Context ctx = BaseApplication.mInstance;
		String device_id = FDOtherUtil.getUUID(ctx);
		String fd5 = FDMD5Util.getMD5(password);
		HashMap<String, Object> res = post(Interfaces.member_login, "client_key", "YOUR_CLIENT_KEY", "device_id", device_id,
				"phone", phone, "pwd", fd5);
		if (!"10001".equals(res.get("state"))) {
			throw new AssertionError("member_login: " + res);
		}
		HashMap<String, Object> info = (HashMap<String, Object>) res.get("member_info");
		save(ctx, "fd5_input_pass", fd5);
		save(ctx, "sex", "" + info.get("sex"));
		Constant.SEX = "" + info.get("sex");
		save(ctx, "birthday", "" + info.get("birthday"));
		Constant.AGE = "" + info.get("birthday");
		save(ctx, "area_id", "" + info.get("area_id"));
		save(ctx, "last_region_name", DataUtils.getString(info, "last_region_name").trim());
		save(ctx, "member_head_thumbnail", BaseApplication.member_head_thumbnail = "" + info.get("member_head_thumbnail"));
		save(ctx, "member_nicknames", BaseApplication.member_nickname = "" + info.get("member_nickname"));
		save(ctx, "member_ids", BaseApplication.member_id = "" + info.get("member_id"));
		save(ctx, "tokens", BaseApplication.tokens = "" + res.get("token"));
		save(ctx, "login", "yes");
		save(ctx, "input_num", BaseApplication.phoneNum = phone);
		save(ctx, "loging", "true");
		BaseApplication.device_id = device_id;

		BaseApplication.RED = "red_msg" + phone;
		BaseApplication.RED_DOCTOR = "red_msg_consultDoctor" + phone;
		BaseApplication.RED_HOSPITAL = "red_msg_push_type_c_advice" + phone;
		BaseApplication.RED_MICROCIRCLE = "red_msg_friendmsg" + phone;
		BaseApplication.RED_REPORT = "red_msgred_msg_push_type_medical" + phone;
		BaseApplication.RED_NOTICE = "red_msg_push_type_msg" + phone;
		BaseApplication.RED_MYQUESTION = "red_msg_push_type_question" + phone;
		BaseApplication.RED_MYDOCTER = "red_msg_push_type_docter" + phone;
		BaseApplication.RED_MEDICAL_RECORD = "red_msgred_msg_push_type_medical_record" + phone;
		BaseApplication.RED_MY_ATTANTION = "red_my_attantion" + phone;
		BaseApplication.RED_CLINIC = "red_clinic" + phone;
		BaseApplication.message_red = red(ctx, BaseApplication.RED);
		BaseApplication.red_Msg_doctor_vsun = red(ctx, BaseApplication.RED_DOCTOR);
		BaseApplication.red_Msg_hospital_vsun = red(ctx, BaseApplication.RED_HOSPITAL);
		BaseApplication.red_Msg_microcircle_vsun = red(ctx, BaseApplication.RED_MICROCIRCLE);
		BaseApplication.red_Msg_report_vsun = red(ctx, BaseApplication.RED_REPORT);
		BaseApplication.red_Msg_notice_vsun = red(ctx, BaseApplication.RED_NOTICE);
		BaseApplication.red_Msg_my_quetion_vsun = red(ctx, BaseApplication.RED_MYQUESTION);
		BaseApplication.red_Msg_onself_doctor_vsun = red(ctx, BaseApplication.RED_MYDOCTER);
		BaseApplication.red_Msg_dicalrec_vsun = red(ctx, BaseApplication.RED_MEDICAL_RECORD);
		BaseApplication.red_my_attantion = red(ctx, BaseApplication.RED_MY_ATTANTION);
		BaseApplication.red_clinic = red(ctx, BaseApplication.RED_CLINIC);

		UserEntity user = new UserEntity();
		user.setUsername("u_" + phone);
		user.setPassword(Constant.password);
		user.setUser("u_" + phone + "@" + BaseApplication.serviceName);
		BaseApplication.currentUser = user;
		BaseApplication.LoginSign = true;

		res = post(Interfaces.vsunGroupList, "client_key", "YOUR_CLIENT_KEY", "device_id", device_id,
				"token", BaseApplication.tokens, "user_id", BaseApplication.member_id);
		if ("10001".equals(res.get("state"))) {
			BaseApplication.jionGroupList.clear();
			if (res.get("list") != null) {
				BaseApplication.jionGroupList = (ArrayList) res.get("list");
			}
		}
	}

	private static void save(Context ctx, String key, String value) {
		FDSharedPreferencesUtil.save(ctx, "CalreTo", key, value);
	}

	private static boolean red(Context ctx, String file) {
		return "1".equals(FDSharedPreferencesUtil.get(ctx, file, "red"));
	}

	/** Posts a url-encoded form and parses the answer as the app does. */
	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> post(String url, String... keysAndValues) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			String body = new String(StandInServer.readAll(c.getInputStream()), StandardCharsets.UTF_8);
			return (HashMap<String, Object>) new FDJsonUtil().parseJson(body);
		} catch (Exception e) {
			throw new AssertionError(url, e);
		}
	}

	/** Calls a static method of the server as loaded by the system class loader (one per JVM). */
	private static Object server(String method, Object... args) {
		try {
			Class<?> c;
			try {
				c = Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader());
			} catch (ClassNotFoundException e) {
				c = StandInServer.class;
			}
			for (Method m : c.getMethods()) {
				if (m.getName().equals(method)) {
					return m.invoke(null, args);
				}
			}
			throw new NoSuchMethodException(method);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

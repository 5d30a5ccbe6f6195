package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in server endpoints (stubs/) of the start and the account: log in, register with an SMS
 * code, reset a forgotten password, the rooms the member has joined. Table "member" holds
 * member_id, phone, pwd (MD5 as the app sends it) and the member_info fields; "joined_group" the
 * rooms per user_id.
 */
public final class AccountApi implements StandInServer.Area {
	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("member_login", AccountApi::login);
		e.put("vsunGroupList", AccountApi::joinedGroups);
		e.put("get_member_reg_autocode", r -> sms(r, "reg"));
		e.put("member_reg", AccountApi::register);
		e.put("member_forget_pwd_authcode", r -> sms(r, "pwd"));
		e.put("member_forget_pwd", AccountApi::newPassword);
	}

	/** -10003 unknown phone, -10004 wrong password; else the token and member_info. */
	private static Object login(Request r) throws Exception {
		r.need("phone", "pwd");
		JSONObject member = StandInServer.find("member", "phone", r.get("phone"));
		if (member == null) {
			throw new Request.Fail("-10003");
		}
		if (!member.getString("pwd").equalsIgnoreCase(r.get("pwd"))) {
			throw new Request.Fail("-10004");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		StandInServer.TOKENS.put(token, member.getString("member_id"));
		JSONObject info = (JSONObject) member.clone();
		info.remove("pwd");
		return Request.ok().fluentPut("token", token).fluentPut("member_info", info);
	}

	private static Object joinedGroups(Request r) throws Exception {
		r.member();
		return Request.ok().fluentPut("list", r.where(StandInServer.table("joined_group"), "user_id"));
	}

	/** Registration wants a new phone (-10003 when taken), a reset an existing one (-10003 when unknown). */
	private static Object sms(Request r, String purpose) throws Exception {
		r.need("phone");
		boolean known = StandInServer.find("member", "phone", r.get("phone")) != null;
		if (known == "reg".equals(purpose)) {
			throw new Request.Fail("-10003");
		}
		StandInServer.sendSms(r.get("phone"), purpose);
		return Request.ok();
	}

	private static Object register(Request r) throws Exception {
		r.need("phone", "auth_code", "pwd");
		if (StandInServer.find("member", "phone", r.get("phone")) != null) {
			throw new Request.Fail("-10003");
		}
		check(StandInServer.useSms(r.get("phone"), "reg", r.get("auth_code")));
		JSONObject member = new JSONObject(true).fluentPut("phone", r.get("phone")).fluentPut("pwd", r.get("pwd"))
				.fluentPut("member_nickname", "").fluentPut("sex", "").fluentPut("birthday", "").fluentPut("area_id", "")
				.fluentPut("last_region_name", "").fluentPut("member_head_thumbnail", "");
		StandInServer.insert("member", "member_id", member);
		StandInServer.createXmppAccount(r.get("phone"));
		return Request.ok();
	}

	private static Object newPassword(Request r) throws Exception {
		r.need("phone", "auth_code", "new_pwd");
		JSONObject member = StandInServer.find("member", "phone", r.get("phone"));
		if (member == null) {
			throw new Request.Fail("-10003");
		}
		check(StandInServer.useSms(r.get("phone"), "pwd", r.get("auth_code")));
		member.put("pwd", r.get("new_pwd"));
		return Request.ok();
	}

	private static void check(String state) throws Request.Fail {
		if (state != null) {
			throw new Request.Fail(state);
		}
	}
}

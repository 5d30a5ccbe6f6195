package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in server endpoints (stubs/) of chat, push and messages: chat media upload, the older HTTP
 * consultation with a doctor (busy check, messages, reply history), chat with a hospital's
 * assistant, the doctor-message poll and the electronic report/record serials.
 * Tables: "consult_doctor" (doc_id, is_busy, hospital_id, hospital_name), "consult_message"
 * (member_id, doctor_id, is_who user/doctor, message, msg_type 1 text / 2 picture / 3 voice,
 * doctor_name, doctor_head, user_head, type), "service_chat" (member_id, hospital_id, message_type,
 * message, read), "doctor_message" (msg_id, member_id, type, doc_id, doc_type, doc_name,
 * doc_head_thumbnail, admin_id, msg_type, title, message, pics, delivered), "medical_serial"
 * (member_id, dzbg, dzbl: the newest electronic report and record).
 */
public final class ChatApi implements StandInServer.Area {
	static final String CHAT_MEDIA = "/weixun/data/xmpp_chat/";

	@Override
	public void register(java.util.Map<String, StandInServer.Endpoint> e) {
		e.put("receivePictureOrVoice", ChatApi::media);
		e.put("doctor_is_busy", ChatApi::isBusy);
		e.put("onlineDoctorService", r -> consult(r, false));
		e.put("doctor_busy_user", r -> consult(r, true));
		e.put("consult_history_details", ChatApi::history);
		e.put("user_consult_customer", ChatApi::toAssistant);
		e.put("user_to_user_callback", ChatApi::assistantRead);
		e.put("user_get_message", ChatApi::doctorMessages);
		e.put("user_callback", ChatApi::doctorMessagesDelivered);
		e.put("getLatestNews", ChatApi::latestNews);
	}

	/** A chat picture or voice, kept under its file_name and served at CHAT_MEDIA. */
	private static Object media(Request r) throws Exception {
		r.member();
		r.need("file_name");
		if (r.keep("pic_voice", CHAT_MEDIA, r.get("file_name")) == null) {
			throw new Request.Fail("-10001");
		}
		return Request.ok();
	}

	private static JSONObject doctor(Request r, String key) throws Request.Fail {
		r.need(key);
		JSONObject doctor = StandInServer.find("consult_doctor", "doc_id", r.get(key));
		if (doctor == null) {
			throw new Request.Fail("-10001");
		}
		return doctor;
	}

	private static Object isBusy(Request r) throws Exception {
		r.member();
		JSONObject doctor = doctor(r, "doc_id");
		return Request.ok().fluentPut("is_busy", doctor.getString("is_busy"))
				.fluentPut("hospital_id", doctor.getString("hospital_id"))
				.fluentPut("hospital_name", doctor.getString("hospital_name"));
	}

	/** A text (message) or picture (pic) to the doctor; when busy, type 1 leaves a message, 2 asks the assistant. */
	private static Object consult(Request r, boolean busy) throws Exception {
		JSONObject member = r.member();
		doctor(r, "doc_id");
		JSONObject row = new JSONObject(true).fluentPut("member_id", member.getString("member_id"))
				.fluentPut("doctor_id", r.get("doc_id")).fluentPut("is_who", "user")
				.fluentPut("type", busy ? r.get("type") : "");
		String pic = r.keep("pic", CHAT_MEDIA, null);
		if (pic != null) {
			row.fluentPut("msg_type", "2").fluentPut("message", pic);
		} else {
			r.need("message");
			row.fluentPut("msg_type", "1").fluentPut("message", r.get("message"));
		}
		StandInServer.table("consult_message").add(row);
		return Request.ok();
	}

	/** The member's conversation with doctor_id, newest first, page from 0. */
	private static Object history(Request r) throws Exception {
		JSONObject member = r.member();
		r.need("doctor_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : StandInServer.table("consult_message")) {
			if (row.getString("member_id").equals(member.getString("member_id"))
					&& row.getString("doctor_id").equals(r.get("doctor_id"))) {
				rows.add(0, row);
			}
		}
		return r.page("list", "total_page", rows, 0, false);
	}

	/** A text, picture or voice (pic) to a hospital's assistant. */
	private static Object toAssistant(Request r) throws Exception {
		JSONObject member = r.member();
		r.need("hospital_id", "message_type");
		String message = "1".equals(r.get("message_type")) ? r.get("message")
				: r.keep("pic", "/weixun/data/service_chat/", null);
		if (message == null || message.isEmpty()) {
			throw new Request.Fail("-10008");
		}
		StandInServer.table("service_chat").add(new JSONObject(true).fluentPut("member_id", member.getString("member_id"))
				.fluentPut("hospital_id", r.get("hospital_id")).fluentPut("message_type", r.get("message_type"))
				.fluentPut("message", message));
		return Request.ok();
	}

	/** The assistant's messages msg_id (comma list) have been read. */
	private static Object assistantRead(Request r) throws Exception {
		r.member();
		r.need("msg_id");
		List<String> ids = Arrays.asList(r.get("msg_id").split(","));
		for (JSONObject row : StandInServer.table("service_chat")) {
			if (ids.contains(row.getString("msg_id"))) {
				row.put("read", "1");
			}
		}
		return Request.ok();
	}

	/** The doctor messages not yet delivered to the member. */
	private static Object doctorMessages(Request r) throws Exception {
		JSONObject member = r.member();
		JSONArray msg = new JSONArray();
		for (JSONObject row : StandInServer.table("doctor_message")) {
			if (row.getString("member_id").equals(member.getString("member_id")) && !"1".equals(row.getString("delivered"))) {
				msg.add(row);
			}
		}
		return Request.ok().fluentPut("msg", msg);
	}

	/** Marks the polled messages msg_id (comma list) delivered; answers the bare state, as the app reads it. */
	private static Object doctorMessagesDelivered(Request r) throws Exception {
		JSONObject member = r.member();
		r.need("msg_id");
		List<String> ids = Arrays.asList(r.get("msg_id").split(","));
		for (JSONObject row : StandInServer.table("doctor_message")) {
			if (row.getString("member_id").equals(member.getString("member_id")) && ids.contains(row.getString("msg_id"))) {
				row.put("delivered", "1");
			}
		}
		return "10001";
	}

	private static Object latestNews(Request r) throws Exception {
		JSONObject member = r.member();
		JSONObject serial = StandInServer.find("medical_serial", "member_id", member.getString("member_id"));
		return Request.ok().fluentPut("dzbg", serial == null ? "0" : serial.getString("dzbg"))
				.fluentPut("dzbl", serial == null ? "0" : serial.getString("dzbl"));
	}
}

package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server endpoints (stubs/) of doctors: the departments, the doctor lists (search, star
 * doctors, the older default/keyword/region forms and their pay-per-click charges), a doctor's
 * profile, following a doctor, the doctors a member follows, a doctor's answers to the member and
 * albums, booking an appointment with its project list, the member's appointments and the doctors
 * who treated the member. Tables: doc_doctor (doc_id, doc_name, position, subject_id, hospital_id,
 * account, is_authen, star, skilled_illness, profile fields), doc_follow (user_id, doctor_id),
 * doc_answer, doc_album, doc_item (appointment projects by subject_id), doc_appointment, doc_case;
 * departments are qa_subject, a doctor's hospital is in hos_hospital. Lists asked by "page" count it
 * from 0, those asked by "current_page" from 1.
 */
public final class DoctorApi implements StandInServer.Area {
	@Override
	public void register(Map<String, StandInServer.Endpoint> e) {
		e.put("subject", r -> Request.ok().fluentPut("list", StandInServer.table("qa_subject")));
		e.put("searchDoctor", r -> r.page("list", "total_page", r.search(doctors(r, "region_id", false), "msg",
				"doc_name", "hospital", "skilled_illness", "subject_name"), 0, false));
		e.put("starDoctorList", r -> r.page("list", "total_page", doctors(r, "region_id", true), 0, false));
		e.put("default_doctor_sort", r -> r.page("list", "total_page", doctors(r, null, false), 0, false));
		e.put("region_doctor_sort", r -> r.page("list", "total_page", doctors(r, "province_id", false), 0, false));
		e.put("keyword_doctor_sort", r -> {
			r.need("msg");
			return r.page("list", "total_page", r.search(doctors(r, "province_id", false), "msg",
					"doc_name", "hospital", "skilled_illness", "subject_name"), 0, false);
		});
		for (String pay : new String[] {"default_user_click_pay", "keyword_user_click_pay", "region_user_click_pay"}) {
			e.put(pay, r -> HospitalApi.clickPay(r, pay, "doctor_id"));
		}
		e.put("getDoctorDetail", DoctorApi::detail);
		e.put("setUserAttentionDoctor", DoctorApi::follow);
		e.put("getUserAttentionDoctorList", DoctorApi::followed);
		e.put("get_doctor_answer", DoctorApi::answers);
		e.put("getDoctorSubjectList", DoctorApi::albums);
		e.put("member_sub_list", DoctorApi::items);
		e.put("submitUserAppointmentToDoctor", DoctorApi::book);
		e.put("get_my_order_list", DoctorApi::appointments);
		e.put("getUserCaseList", DoctorApi::cases);
	}

	/** A doctor as the app's lists read it: hospital, department and head under each name they use. */
	static JSONObject row(JSONObject d) {
		JSONObject row = (JSONObject) d.clone();
		JSONObject h = StandInServer.find("hos_hospital", "hospital_id", d.getString("hospital_id"));
		JSONObject s = StandInServer.find("qa_subject", "sub_id", d.getString("subject_id"));
		row.put("hospital", h == null ? "" : h.getString("hospital_name"));
		row.put("hospital_name", row.getString("hospital"));
		row.put("province_id", h == null ? "" : h.getString("province_id"));
		row.put("city_id", h == null ? "" : h.getString("city_id"));
		row.put("subject_name", s == null ? "" : s.getString("sub_name"));
		row.put("doctor_id", d.getString("doc_id"));
		row.put("doctor_name", d.getString("doc_name"));
		row.put("professional_title", d.getString("position"));
		row.put("good", d.getString("skilled_illness"));
		row.put("be_good_at", d.getString("skilled_illness"));
		row.put("head_portrait_thmb", d.getString("doc_head_thumbnail"));
		int appointments = 0;
		int answers = 0;
		int followers = 0;
		for (JSONObject a : StandInServer.table("doc_appointment")) {
			appointments += d.getString("doc_id").equals(a.getString("doctor_id")) ? 1 : 0;
		}
		for (JSONObject a : StandInServer.table("doc_answer")) {
			answers += d.getString("doc_id").equals(a.getString("doc_id")) ? 1 : 0;
		}
		for (JSONObject f : StandInServer.table("doc_follow")) {
			followers += d.getString("doc_id").equals(f.getString("doctor_id")) ? 1 : 0;
		}
		row.put("appointment_count", String.valueOf(appointments));
		row.put("answer_count", String.valueOf(answers));
		row.put("attention_person_count", String.valueOf(followers));
		return row;
	}

	static List<JSONObject> rows(List<JSONObject> doctors) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject d : doctors) {
			out.add(row(d));
		}
		return out;
	}

	/** The doctors of the department subject_id in the region of parameter regionKey; star ones only when asked. */
	private static List<JSONObject> doctors(Request r, String regionKey, boolean star) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject d : rows(StandInServer.table("doc_doctor"))) {
			if ((HospitalApi.any(r.get("subject_id")) || r.get("subject_id").equals(d.getString("subject_id")))
					&& (regionKey == null || HospitalApi.inRegion(d, r.get(regionKey)))
					&& (!star || "1".equals(d.getString("star")))) {
				out.add(d);
			}
		}
		return out;
	}

	private static JSONObject doctor(String id) throws Request.Fail {
		JSONObject d = StandInServer.find("doc_doctor", "doc_id", id);
		if (d == null) {
			throw new Request.Fail("-10003");
		}
		return d;
	}

	private static boolean follows(String user, String doctor) {
		return StandInServer.table("doc_follow").contains(new JSONObject().fluentPut("user_id", user).fluentPut("doctor_id", doctor));
	}

	private static Object detail(Request r) throws Request.Fail {
		r.need("doc_id");
		JSONObject row = row(doctor(r.get("doc_id")));
		row.put("current_user_is_attention", follows(r.get("user_id"), r.get("doc_id")) ? "1" : "0");
		return Request.ok().fluentPutAll(row);
	}

	/** attention_type "1" follows, "0" stops following. */
	private static Object follow(Request r) throws Request.Fail {
		String user = r.member().getString("member_id");
		r.need("doctor_id", "attention_type");
		doctor(r.get("doctor_id"));
		JSONObject f = new JSONObject().fluentPut("user_id", user).fluentPut("doctor_id", r.get("doctor_id"));
		boolean follow = "1".equals(r.get("attention_type"));
		if (follow != follows(user, r.get("doctor_id"))) {
			StandInServer.toggle("doc_follow", f);
		}
		return Request.ok().fluentPut("attention", new JSONObject().fluentPut("attention_type", follow ? "1" : "0"))
				.fluentPut("client_message", follow ? "关注成功" : "已取消关注");
	}

	private static Object followed(Request r) throws Request.Fail {
		String user = r.member().getString("member_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject f : StandInServer.table("doc_follow")) {
			if (user.equals(f.getString("user_id"))) {
				rows.add(row(doctor(f.getString("doctor_id"))));
			}
		}
		return r.page("list", "total_page", rows, 1, false);
	}

	/** The doctor's answers to member_id. */
	private static Object answers(Request r) throws Request.Fail {
		r.need("doc_id");
		JSONObject d = doctor(r.get("doc_id"));
		JSONObject member = StandInServer.find("member", "member_id", r.get("member_id"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : r.where(StandInServer.table("doc_answer"), "doc_id", "member_id")) {
			rows.add(((JSONObject) a.clone()).fluentPut("doc_name", d.getString("doc_name")).fluentPut("doc_type", r.get("doc_type"))
					.fluentPut("user_head_thumb", member == null ? "" : member.getString("member_head_thumbnail")));
		}
		return r.page("list", "total_page", rows, 0, false);
	}

	private static Object albums(Request r) throws Request.Fail {
		r.need("doctor_id");
		JSONObject d = row(doctor(r.get("doctor_id")));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : r.where(StandInServer.table("doc_album"), "doctor_id")) {
			rows.add(((JSONObject) a.clone()).fluentPut("author", d.getString("doc_name"))
					.fluentPut("author_head_portrait_thmb", d.getString("doc_head_thumbnail")).fluentPut("author_title", d.getString("position"))
					.fluentPut("is_authen", d.getString("is_authen")).fluentPut("skilled_illness", d.getString("skilled_illness")));
		}
		return r.page("list", "total_page", rows, 1, false);
	}

	/** The appointment projects of the department subject_id (all when none is named). */
	private static Object items(Request r) throws Request.Fail {
		r.member();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject i : StandInServer.table("doc_item")) {
			if (HospitalApi.any(r.get("subject_id")) || r.get("subject_id").equals(i.getString("subject_id"))) {
				rows.add(i);
			}
		}
		return Request.ok().fluentPut("list", rows);
	}

	private static Object book(Request r) throws Request.Fail {
		JSONObject member = r.member();
		r.need("doctor_id", "phone", "date");
		doctor(r.get("doctor_id"));
		StandInServer.insert("doc_appointment", "appointment_id", new JSONObject(true)
				.fluentPut("member_id", member.getString("member_id")).fluentPut("doctor_id", r.get("doctor_id"))
				.fluentPut("phone", r.get("phone")).fluentPut("appointment_time", r.get("date")).fluentPut("detail", r.get("detail"))
				.fluentPut("items_id", r.get("items_id")).fluentPut("is_accept", "0"));
		return Request.ok();
	}

	private static Object appointments(Request r) throws Request.Fail {
		String user = r.member().getString("member_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : StandInServer.table("doc_appointment")) {
			if (user.equals(a.getString("member_id"))) {
				JSONObject item = StandInServer.find("doc_item", "items_id", a.getString("items_id"));
				rows.add(row(doctor(a.getString("doctor_id"))).fluentPut("appointment_time", a.getString("appointment_time"))
						.fluentPut("items_name", item == null ? "" : item.getString("items_name")).fluentPut("is_accept", a.getString("is_accept")));
			}
		}
		return r.page("list", "total_page", rows, 0, false);
	}

	private static Object cases(Request r) throws Request.Fail {
		String user = r.member().getString("member_id");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject c : StandInServer.table("doc_case")) {
			if (user.equals(c.getString("user_id"))) {
				rows.add(row(doctor(c.getString("doctor_id"))).fluentPutAll(c));
			}
		}
		return r.page("list", "total_page", rows, 1, false);
	}
}

/*
 * Carries one customer-service chat entry between the user and a hospital as twelve text fields.
 * Each field has a setter and none has a getter, so nothing in this class reads the values back.
 */
package com.norterix.net.microsearchclient.constant;

/**
 * 与医院客服的一条聊天记录（service_chat 表的一行）
 */
public class HospitalBean {

	/**
	 * Every field starts as an empty string, so an entry built without calling a setter holds ""
	 * rather than null.
	 */
	private String account = "";
	private String cache = "";
	private String date_time = "";
	private String hospital_id = "";
	private String hospital_logo = "";
	private String hospital_name = "";
	private String message = "";
	private String msg_id = "";
	private String msg_type = "";
	private String state = "";
	private String user_id = "";
	private String who = "";

	public void setAccount(String account) {
		this.account = account;
	}

	public void setCache(String cache) {
		this.cache = cache;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}

	public void setHospital_logo(String hospital_logo) {
		this.hospital_logo = hospital_logo;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setWho(String who) {
		this.who = who;
	}
}

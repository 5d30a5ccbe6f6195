/*
 * Holds one chat message plus the sender's doctor profile, filled either field by field or from a
 * ReplyDetail. Every String field starts as an empty string, so unset fields read as "" rather
 * than null. The public fields can also be written directly, bypassing the setters.
 */
package com.norterix.net.microsearchclient.chat;

import com.norterix.net.microsearchclient.model.ReplyDetail;

/**
 * 聊天列表中的一条消息
 * type：消息类型（文字、图片、语音）；who：1 自己，2 对方；state：见 ChatDBConstant.MessageState
 */
public class ChatBean {

	public String content = "";
	public String type = "";
	public String user_head = "";
	public String who = "";
	public String id = "";
	public String state = "";
	public String pic = "";
	public String voice = "";
	public String msg_id = "";
	/**
	 * Message time as a long; it stays 0 when the bean comes from the no-argument or ReplyDetail
	 * constructor.
	 */
	public long addTime;
	private String name = "";
	private String account = "";
	private String doc_id = "";
	private String doc_type = "";
	private String good = "";
	private String hospital = "";
	private String position = "";
	private String star = "";

	public ChatBean() {
	}

	/**
	 * Fills only the message fields; msg_id, account, doc_id, doc_type, good, hospital, position
	 * and star keep their empty defaults.
	 */
	public ChatBean(String user_head, String content, String type, String who, String name,
			String state, String id, long addTime, String pic, String voice) {
		this.user_head = user_head;
		this.content = content;
		this.type = type;
		this.who = who;
		this.name = name;
		this.state = state;
		this.id = id;
		this.addTime = addTime;
		this.pic = pic;
		this.voice = voice;
	}

	/**
	 * 用医生的回复信息创建（AppDataUtil.loadDetail(ChatBean) 的反向）
	 */
	public ChatBean(ReplyDetail detail) {
		// Copies only profile fields and the reply text; type, who, state, id, pic, voice, msg_id
		// and account stay empty, and addTime stays 0.
		this.user_head = detail.doctorHead;
		this.name = detail.doctorName;
		// Stored as text via String.valueOf, so the bean keeps the string form of whatever value
		// docId and doctorType hold.
		this.doc_id = String.valueOf(detail.docId);
		this.doc_type = String.valueOf(detail.doctorType);
		this.hospital = detail.hospitalName;
		this.good = detail.good;
		this.star = detail.star;
		this.position = detail.position;
		this.content = detail.replyContent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUser_head() {
		return user_head;
	}

	public void setUser_head(String user_head) {
		this.user_head = user_head;
	}

	public void setWho(String who) {
		this.who = who;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getDoc_id() {
		return doc_id;
	}

	public void setDoc_id(String doc_id) {
		this.doc_id = doc_id;
	}

	public String getDoc_type() {
		return doc_type;
	}

	public void setDoc_type(String doc_type) {
		this.doc_type = doc_type;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}
}

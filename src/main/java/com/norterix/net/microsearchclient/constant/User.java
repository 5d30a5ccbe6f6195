/*
 * xUtils-mapped summary row per doctor conversation, filled only through setters; doc_id is an int
 * column while the other data columns are text.
 */
package com.norterix.net.microsearchclient.constant;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;

/**
 * xmessage.db 中与某位医生的最后一条咨询消息（每位医生一行，见 BaseApplication.saveXDbutils）
 */
public class User {

	/**
	 * The primary key; unlike FriendUser, this class exposes setId so callers can assign it.
	 */
	@Id
	@NotNull
	private int id;
	/**
	 * An int, so a row saved without setDoc_id stores 0; the text columns default to empty strings
	 * instead.
	 */
	@Column(column = "doc_id")
	private int doc_id;
	@Column(column = "member_id")
	private String member_id = "";
	@Column(column = "msg_type")
	private String msg_type = "";
	@Column(column = "add_time")
	private String add_time = "";
	@Column(column = "message")
	private String message = "";
	@Column(column = "pic")
	private String pic = "";
	@Column(column = "voice")
	private String voice = "";
	@Column(column = "account")
	private String account = "";
	@Column(column = "sender_thumb")
	private String sender_thumb = "";
	@Column(column = "name")
	private String name = "";

	public void setId(int id) {
		this.id = id;
	}

	public void setDoc_id(int doc_id) {
		this.doc_id = doc_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setSender_thumb(String sender_thumb) {
		this.sender_thumb = sender_thumb;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * xUtils-mapped row for the message list. Each setter fills one annotated column, and the class
 * has no getters, so values are read back through the database layer. All text columns start as
 * empty strings, so a row saved without a given setter stores "" rather than null.
 */
package com.norterix.net.microsearchclient.constant;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;

/**
 * xmessage.db 中与某位好友或某个群的最后一条消息（消息列表的一行，见 BaseApplication.saveLastFriendDb）
 * state：1 已读，3 未读；title：置顶时间；message_table：群的 group_id
 */
public class FriendUser {

	@Id
	@NotNull
	private int id;
	@Column(column = "friend_id")
	private String friend_id = "";
	@Column(column = "member_id")
	private String member_id = "";
	@Column(column = "msg_type")
	private String msg_type = "";
	@Column(column = "add_time")
	private String add_time = "";
	@Column(column = "message")
	private String message = "";
	/**
	 * Held as text, so callers compare the read and unread codes as strings, not numbers.
	 */
	@Column(column = "state")
	private String state = "";
	@Column(column = "title")
	private String title = "";
	@Column(column = "pic")
	private String pic = "";
	@Column(column = "voice")
	private String voice = "";
	@Column(column = "account")
	private String account = "";
	@Column(column = "friend_head")
	private String friend_head = "";
	@Column(column = "friend_name")
	private String friend_name = "";
	@Column(column = "message_table")
	private String message_table = "";

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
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

	public void setState(String state) {
		this.state = state;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public void setFriend_head(String friend_head) {
		this.friend_head = friend_head;
	}

	public void setFriend_name(String friend_name) {
		this.friend_name = friend_name;
	}

	public void setMessage_table(String message_table) {
		this.message_table = message_table;
	}
}

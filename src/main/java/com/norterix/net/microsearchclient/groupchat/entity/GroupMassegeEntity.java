/*
 * Serializable holder of one message's fields, read and written through plain accessors. The
 * xUtils annotations give each stored field its column name and mark id as the not-null key. Every
 * string field starts as an empty string rather than null, so a field that is never set reads back
 * as empty and is stored that way. Every stored field is a String, including times and durations,
 * so callers convert values themselves. Rows are addressed by the default table name in the
 * comment above, so renaming or moving this class changes which table is used.
 */
package com.norterix.net.microsearchclient.groupchat.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;

import java.io.Serializable;

/**
 * 一条群聊/讲座消息，存在 xmessage.db 中。没有 @Table：表名是默认的
 * com_norterix_net_microsearchclient_groupchat_entity_GroupMassegeEntity（XutilsDB、GroupChatDBUtil 按此名访问）。
 * standby1：群名称；standby2：讲座中的身份标记；standby3：群头像；play、pos：语音播放状态与列表位置
 */
public class GroupMassegeEntity implements Serializable {

	/**
	 * Fixed stream version for Java serialization; changing it makes previously serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Integer key of the row; the only non-string stored field.
	 */
	@Id
	@NotNull
	private int id;
	/**
	 * The column attribute, not the field name, fixes the stored name; changing it breaks reading
	 * existing xmessage.db rows and any query that uses the name.
	 */
	@Column(column = "room_id")
	private String room_id = "";
	@Column(column = "room_name")
	private String room_name = "";
	@Column(column = "msg_id")
	private String msg_id = "";
	@Column(column = "member_id")
	private String member_id = "";
	@Column(column = "account")
	private String account = "";
	/**
	 * Kept as text like the other columns, so sorting by it is textual, not numeric.
	 */
	@Column(column = "add_time")
	private String add_time = "";
	@Column(column = "msg_type")
	private String msg_type = "";
	@Column(column = "message")
	private String message = "";
	@Column(column = "pic")
	private String pic = "";
	@Column(column = "voice")
	private String voice = "";
	@Column(column = "title")
	private String title = "";
	/**
	 * Plain text status value; nothing here gives it meaning.
	 */
	@Column(column = "state")
	private String state = "";
	@Column(column = "sender_head")
	private String sender_head = "";
	@Column(column = "sender_name")
	private String sender_name = "";
	@Column(column = "sender_id")
	private String sender_id = "";
	/**
	 * The three standby columns are general text slots whose roles are given in the class comment.
	 */
	@Column(column = "standby1")
	private String standby1 = "";
	@Column(column = "standby2")
	private String standby2 = "";
	@Column(column = "standby3")
	private String standby3 = "";
	@Column(column = "ref_state")
	private String ref_state = "";
	/**
	 * Text, so a duration has to be parsed by whoever plays the voice.
	 */
	@Column(column = "voice_time")
	private String voice_time = "";
	@Column(column = "voice_read")
	private String voice_read = "";
	/**
	 * Camel-case column name, unlike the snake_case columns, so queries must spell it groupId
	 * exactly.
	 */
	@Column(column = "groupId")
	private String groupId = "";
	/**
	 * No column annotation, unlike every field above; set and read only through setPlay and
	 * isPlay.
	 */
	private boolean play;
	/**
	 * Defaults to 0 until setPos is called.
	 */
	private int pos;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

	public void setTitle(String title) {
		this.title = title;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSender_head() {
		return sender_head;
	}

	public void setSender_head(String sender_head) {
		this.sender_head = sender_head;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public void setStandby1(String standby1) {
		this.standby1 = standby1;
	}

	public String getStandby2() {
		return standby2;
	}

	public void setStandby2(String standby2) {
		this.standby2 = standby2;
	}

	public void setStandby3(String standby3) {
		this.standby3 = standby3;
	}

	public void setRef_state(String ref_state) {
		this.ref_state = ref_state;
	}

	public String getVoice_time() {
		return voice_time;
	}

	public void setVoice_time(String voice_time) {
		this.voice_time = voice_time;
	}

	public String getVoice_read() {
		return voice_read;
	}

	public void setVoice_read(String voice_read) {
		this.voice_read = voice_read;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
}

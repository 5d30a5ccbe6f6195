/*
 * Persistent record of one clinic chat message. The xUtils database annotations map it to the
 * table ClinicMessageEntity, with one column per annotated field, and it is Serializable so a
 * whole record can also go through Java serialization. Apart from the int key _id, the int pos and
 * the boolean isPlay, every value is held as a String, including ids, times and flags, so callers
 * do any conversion themselves. An instance is filled either positionally through the long
 * constructor or empty through the no-argument one and then setters, and toString prints every
 * field.
 */
package com.norterix.net.microsearchclient.groupchat.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name="ClinicMessageEntity")
public class ClinicMessageEntity implements Serializable{
	/**
	 * Pinned so the serialization version stays the same when fields or methods are edited;
	 * without it Java derives the version from the class shape.
	 */
	private static final long serialVersionUID = 351555314516591322L;
	@Id
	@NotNull
	private int _id;
	@Column(column="message")
	String message;
	@Column(column="pic")
	String pic;
	@Column(column="voice")
	String voice;
	@Column(column="clinic_question_id")
	String clinic_question_id;
	/**
	 * Unlike its neighbours this field is public, so code outside the package can read or write it
	 * directly as well as through getMessage_type and setMessage_type.
	 */
	@Column(column="message_type")
	public String message_type;
	@Column(column="from_id_type")
	String from_id_type;
	@Column(column="clinic_id")
	String clinic_id;
	@Column(column="user_id")
	String user_id;
	@Column(column="add_time")
	String add_time;
	@Column(column="state")
	String state;
	@Column(column="sender_head")
	String sender_head;
	@Column(column="sender_name")
	String sender_name;
	@Column(column="sender_id")
	String sender_id;
	@Column(column="ref_state")
	String ref_state;
	@Column(column="voice_read")
	String voice_read;
	@Column(column="clinic_name")
	private String clinic_name;
	@Column(column="voice_time")
	private String voice_time;
	@Column(column="msg_id")
	private String msg_id;
	
	/**
	 * Stored in a column named isPlay; it starts false for each new instance and is exposed
	 * through the bean-style pair isPlay() and setPlay().
	 */
	@Column(column="isPlay")
	boolean isPlay=false;
	
	/**
	 * Int column set to 0 for every new instance unless the constructor or setPos gives another
	 * value.
	 */
	@Column(column="pos")
	int pos = 0;
	

	/**
	 * Prints the fields in a different order from their declarations: isPlay and pos come before
	 * clinic_name, voice_time and msg_id, which matches the constructor's parameter order.
	 */
	@Override
	public String toString() {
		return "ClinicMessageEntity [_id=" + _id + ", message=" + message
				+ ", pic=" + pic + ", voice=" + voice
				+ ", clinic_question_id=" + clinic_question_id
				+ ", message_type=" + message_type + ", from_id_type="
				+ from_id_type + ", clinic_id=" + clinic_id + ", user_id="
				+ user_id + ", add_time=" + add_time + ", state=" + state
				+ ", sender_head=" + sender_head + ", sender_name="
				+ sender_name + ", sender_id=" + sender_id + ", ref_state="
				+ ref_state + ", voice_read=" + voice_read + ", isPlay="
				+ isPlay + ", pos=" + pos + ", clinic_name=" + clinic_name
				+ ", voice_time=" + voice_time + ", msg_id=" + msg_id + "]";
	}


	/**
	 * Leaves every field at its default (null for the strings, 0 for _id and pos, false for
	 * isPlay), so a record can be built empty and filled through setters.
	 */
	public ClinicMessageEntity() {
		super();
	}


	/**
	 * Arguments are positional and all but three are Strings, so a swapped pair still compiles;
	 * isPlay and pos sit between voice_read and clinic_name rather than at the end.
	 */
	public ClinicMessageEntity(int _id, String message, String pic,
			String voice, String clinic_question_id, String message_type,
			String from_id_type, String clinic_id, String user_id,
			String add_time, String state, String sender_head,
			String sender_name, String sender_id, String ref_state,
			String voice_read, boolean isPlay, int pos, String clinic_name,
			String voice_time, String msg_id) {
		super();
		this._id = _id;
		this.message = message;
		this.pic = pic;
		this.voice = voice;
		this.clinic_question_id = clinic_question_id;
		this.message_type = message_type;
		this.from_id_type = from_id_type;
		this.clinic_id = clinic_id;
		this.user_id = user_id;
		this.add_time = add_time;
		this.state = state;
		this.sender_head = sender_head;
		this.sender_name = sender_name;
		this.sender_id = sender_id;
		this.ref_state = ref_state;
		this.voice_read = voice_read;
		this.isPlay = isPlay;
		this.pos = pos;
		this.clinic_name = clinic_name;
		this.voice_time = voice_time;
		this.msg_id = msg_id;
	}


	public String getMsg_id() {
		return msg_id;
	}


	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}


	public String getVoice_time() {
		return voice_time;
	}

	public void setVoice_time(String voice_time) {
		this.voice_time = voice_time;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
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
	public String getClinic_question_id() {
		return clinic_question_id;
	}
	public void setClinic_question_id(String clinic_question_id) {
		this.clinic_question_id = clinic_question_id;
	}
	public String getMessage_type() {
		return message_type;
	}
	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}
	public String getFrom_id_type() {
		return from_id_type;
	}
	public void setFrom_id_type(String from_id_type) {
		this.from_id_type = from_id_type;
	}
	public String getClinic_id() {
		return clinic_id;
	}
	public void setClinic_id(String clinic_id) {
		this.clinic_id = clinic_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
		
	}
	public String getState() {
		return state;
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
	public String getRef_state() {
		return ref_state;
	}
	public void setRef_state(String ref_state) {
		this.ref_state = ref_state;
	}
	
	public String getVoice_read() {
		return voice_read;
	}
	public void setVoice_read(String voice_read) {
		this.voice_read = voice_read;
	}
	public boolean isPlay() {
		return isPlay;
	}
	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}
	public int getPos() {
		return pos;
	}
	public void setPos(int pos) {
		this.pos = pos;
	}
	public String getClinic_name() {
		return clinic_name;
	}
	public void setClinic_name(String clinic_name) {
		this.clinic_name = clinic_name;
	}
	/**
	 * Static accessor for the pinned serialization version, readable without an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

	
}

/*
 * Holds one person's fields as strings that start empty. Identity is defined by user_id and source
 * alone, so the other fields never affect list contains or removeAll.
 */
package com.norterix.net.microsearchclient.vsuncircle.newcircle;

import java.io.Serializable;

/**
 * 讲座的主持人或讲师（邀请界面选出的一个人）；source "2" 为用户，其它为医生。
 * 同一 user_id 与 source 视为同一人（申请讲座界面用 removeAll 去掉重复的人）
 */
public class TeacherEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String user_id = "";
	private String nickname = "";
	private String head_portrait_thumb = "";
	private String source = "";
	private String letter = "";
	private String phone = "";
	private String region_name = "";

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead_portrait_thumb() {
		return head_portrait_thumb;
	}

	public void setHead_portrait_thumb(String head_portrait_thumb) {
		this.head_portrait_thumb = head_portrait_thumb;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TeacherEntity)) {
			return false;
		}
		TeacherEntity t = (TeacherEntity) o;
		// Anything that is not a TeacherEntity, including null, is unequal. For example, "12" with
		// source "2" differs from "12" with source "1".
		return user_id.equals(t.user_id) && source.equals(t.source);
	}

	@Override
	public int hashCode() {
		// The "#" keeps id and source apart: "1" with "23" hashes "1#23", while "12" with "3"
		// hashes "12#3". Hashing the same two fields as equals keeps equal objects in the same
		// hash bucket.
		return (user_id + "#" + source).hashCode();
	}
}

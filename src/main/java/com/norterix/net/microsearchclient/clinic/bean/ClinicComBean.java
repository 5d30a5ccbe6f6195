/*
 * Plain holder for one clinic review: reviewer name and avatar, review text, time, and three
 * separate integer ratings.
 */
package com.norterix.net.microsearchclient.clinic.bean;

/**
 * 诊所评论：get_clinic_detail 的 list_comment 与 get_clinic_comment_list 的 list 中的一行（fastjson 按 setter 填充）
 */
public class ClinicComBean {
	/**
	 * Fields are package-private, so classes in this package can read them without the getters.
	 */
	String nickname;
	String head_portrait;
	String comment_content;
	/** 评论时间（秒） */
	String comment_time;
	/**
	 * The three ratings are primitive ints and stay 0 when their setter is never called, while
	 * unset String fields stay null.
	 */
	int courtesy_level;
	int technology_level;
	int quality_level;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHead_portrait() {
		return head_portrait;
	}

	public void setHead_portrait(String head_portrait) {
		this.head_portrait = head_portrait;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getComment_time() {
		return comment_time;
	}

	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}

	public int getCourtesy_level() {
		return courtesy_level;
	}

	public void setCourtesy_level(int courtesy_level) {
		this.courtesy_level = courtesy_level;
	}

	public int getTechnology_level() {
		return technology_level;
	}

	public void setTechnology_level(int technology_level) {
		this.technology_level = technology_level;
	}

	public int getQuality_level() {
		return quality_level;
	}

	public void setQuality_level(int quality_level) {
		this.quality_level = quality_level;
	}
}

/*
 * Plain holder for one joined group: a local int id plus the group name, room jid, group id, join
 * time and the current member's id, all kept as Strings. It has no persistence annotations and no
 * logic, only a full constructor, getters, setters and toString.
 */
package com.norterix.net.microsearchclient.groupchat.entity;

public class IntoGroupInfo {
	/**
	 * Package-private, unlike the other fields, so same-package code may set it without going
	 * through setId.
	 */
	int id;
	/**
	 * name:群名称
	 */
	private String group_name;
	/**
	 * jid:群Room
	 */
	private String group_jid;
	
	private String vsun_group_id;
	/**
	 * time:加入时间
	 */
	private String join_time;
	/**
	 * 我的id
	 */
	private String member_id;

	public IntoGroupInfo() {
		super();
	}

	
	/**
	 * Takes all six values in declaration order; the five Strings can be swapped without a compile
	 * error.
	 */
	public IntoGroupInfo(int id, String group_name, String group_jid,
			String vsun_group_id, String join_time, String member_id) {
		super();
		this.id = id;
		this.group_name = group_name;
		this.group_jid = group_jid;
		this.vsun_group_id = vsun_group_id;
		this.join_time = join_time;
		this.member_id = member_id;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getGroup_jid() {
		return group_jid;
	}

	public void setGroup_jid(String group_jid) {
		this.group_jid = group_jid;
	}

	public String getVsun_group_id() {
		return vsun_group_id;
	}

	public void setVsun_group_id(String vsun_group_id) {
		this.vsun_group_id = vsun_group_id;
	}

	public String getJoin_time() {
		return join_time;
	}

	public void setJoin_time(String join_time) {
		this.join_time = join_time;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}



	@Override
	public String toString() {
		return "IntoGroupInfo [id=" + id + ", group_name=" + group_name
				+ ", group_jid=" + group_jid + ", vsun_group_id="
				+ vsun_group_id + ", join_time=" + join_time + ", member_id="
				+ member_id + "]";
	}
	
}

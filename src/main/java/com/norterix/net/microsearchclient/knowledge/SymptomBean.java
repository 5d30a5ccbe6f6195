/*
 * Serializable record of one symptom under a body part: part id and name, symptom type, symptom id
 * and name, a selection flag and a group id. SymptomSearchActivity builds a list of these with
 * fastjson from the reply's "list" array, and fastjson fills the fields through the setters. Ids,
 * type and GroupId start empty, the two names start null, and isdel_select starts false.
 */
package com.norterix.net.microsearchclient.knowledge;

import java.io.Serializable;

public class SymptomBean implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after compatible edits to the class.
	 */
	private static final long serialVersionUID = -8525190111927998755L;

	String kb_body_parts_id = "";// 部位ID
	String body_parts_name;// 部位名称
	String type = "";// 症状类型

	String kb_symptom_id = "";// 症状ID
	String symptom_name;// 症状名称

	public boolean isdel_select;// 是否选中

	public String GroupId = "";

	public String getGroupId() {
		return GroupId;
	}

	public void setGroupId(String groupId) {
		GroupId = groupId;
	}

	/**
	 * The getter is named isIsdel_select, so bean tools see the property as "isdel_select".
	 */
	public boolean isIsdel_select() {
		return isdel_select;
	}

	public void setIsdel_select(boolean isdel_select) {
		this.isdel_select = isdel_select;
	}

	public String getKb_body_parts_id() {
		return kb_body_parts_id;
	}

	public void setKb_body_parts_id(String kb_body_parts_id) {
		this.kb_body_parts_id = kb_body_parts_id;
	}

	public String getBody_parts_name() {
		return body_parts_name;
	}

	public void setBody_parts_name(String body_parts_name) {
		this.body_parts_name = body_parts_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKb_symptom_id() {
		return kb_symptom_id;
	}

	public void setKb_symptom_id(String kb_symptom_id) {
		this.kb_symptom_id = kb_symptom_id;
	}

	public String getSymptom_name() {
		return symptom_name;
	}

	public void setSymptom_name(String symptom_name) {
		this.symptom_name = symptom_name;
	}

	@Override
	public String toString() {
		return "SymptomBean [kb_body_parts_id=" + kb_body_parts_id
				+ ", body_parts_name=" + body_parts_name + ", type=" + type
				+ ", kb_symptom_id=" + kb_symptom_id + ", symptom_name="
				+ symptom_name + ", isdel_select=" + isdel_select
				+ ", GroupId=" + GroupId + "]";
	}

}

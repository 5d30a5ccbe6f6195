/*
 * Plain holder that fastjson fills from both list responses by matching JSON keys to the setter
 * names, such as type_code. Parent entries supply type_code and icon_name for the child request.
 * Child entries supply disease_name and kb_knowledge_base_id, which are passed on when the detail
 * screen opens.
 */
package com.norterix.net.microsearchclient.cloudmedicine;

/**
 * 通过不同人群、科室、部位查询获取子数据信息
 */

public class CloudBean {
	String icon;
	String kb_knowledge_base_id;
	String disease_name;

	String type_code;

	String icon_alias;

	String icon_name;

	public String getType_code() {
		return type_code;
	}

	public void setType_code(String type_code) {
		this.type_code = type_code;
	}

	public String getIcon_name() {
		return icon_name;
	}

	public void setIcon_name(String icon_name) {
		this.icon_name = icon_name;
	}

	public String getIcon_alias() {
		return icon_alias;
	}

	public void setIcon_alias(String icon_alias) {
		this.icon_alias = icon_alias;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getKb_knowledge_base_id() {
		return kb_knowledge_base_id;
	}

	public void setKb_knowledge_base_id(String kb_knowledge_base_id) {
		this.kb_knowledge_base_id = kb_knowledge_base_id;
	}

	public String getDisease_name() {
		return disease_name;
	}

	public void setDisease_name(String disease_name) {
		this.disease_name = disease_name;
	}

}

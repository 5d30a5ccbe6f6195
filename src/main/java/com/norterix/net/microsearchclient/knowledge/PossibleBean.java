/*
 * Holds one possible-disease row returned by the answer-list request, with its name,
 * knowledge-base id and sort value all kept as strings.
 */
package com.norterix.net.microsearchclient.knowledge;

public class PossibleBean {
	@Override
	public String toString() {
		return "PossibleBean [disease_name=" + disease_name
				+ ", kb_knowledge_base_id=" + kb_knowledge_base_id
				+ ", sort_num=" + sort_num + "]";
	}

	/**
	 * These field names match the JSON keys of each "list" element, and fastjson fills them
	 * through the setters below.
	 */
	String disease_name;
	String kb_knowledge_base_id;
	String sort_num;

	public String getDisease_name() {
		return disease_name;
	}

	public void setDisease_name(String disease_name) {
		this.disease_name = disease_name;
	}

	public String getKb_knowledge_base_id() {
		return kb_knowledge_base_id;
	}

	public void setKb_knowledge_base_id(String kb_knowledge_base_id) {
		this.kb_knowledge_base_id = kb_knowledge_base_id;
	}

	public String getSort_num() {
		return sort_num;
	}

	public void setSort_num(String sort_num) {
		this.sort_num = sort_num;
	}

}

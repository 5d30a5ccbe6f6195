/*
 * Holds one answer option of a question: its question id and text, option id, name and sort order,
 * the symptom id and page it belongs to, and a local selection flag. The fields are public and
 * also have getters and setters. question_name and kb_question_options_id start as empty strings,
 * every other String field starts as null, and isSelected starts as false.
 */
package com.norterix.net.microsearchclient.knowledge;

public class QuestionBean {
	
	public String kb_question_id;// 问题ID
	public String question_name = "";// 问题
	public String kb_question_options_id = "";// 选项ID
	public String options_name;// 选项名称
	public String sort_num;// 选项排序
	public boolean isSelected;// 本地筛选是否选中
	public String page;// 页数
	public String kb_symptom_id;// 症状ID
	
	public String getKb_question_options_id() {
		return kb_question_options_id;
	}
	public void setKb_question_options_id(String kb_question_options_id) {
		this.kb_question_options_id = kb_question_options_id;
	}
	public String getOptions_name() {
		return options_name;
	}
	public void setOptions_name(String options_name) {
		this.options_name = options_name;
	}
	public String getSort_num() {
		return sort_num;
	}
	public void setSort_num(String sort_num) {
		this.sort_num = sort_num;
	}
	
	/**
	 * isSelected() and setSelected follow the JavaBean boolean pattern, so bean-based tools see
	 * this property as "selected" rather than "isSelected".
	 */
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	public String getKb_question_id() {
		return kb_question_id;
	}
	public void setKb_question_id(String kb_question_id) {
		this.kb_question_id = kb_question_id;
	}
	public String getQuestion_name() {
		return question_name;
	}
	public void setQuestion_name(String question_name) {
		this.question_name = question_name;
	}
	public String getKb_symptom_id() {
		return kb_symptom_id;
	}
	public void setKb_symptom_id(String kb_symptom_id) {
		this.kb_symptom_id = kb_symptom_id;
	}
	@Override
	public String toString() {
		// Lists all eight fields, including page and isSelected, for log output.
		return "QuestionBean [kb_question_id=" + kb_question_id
				+ ", question_name=" + question_name
				+ ", kb_question_options_id=" + kb_question_options_id
				+ ", options_name=" + options_name + ", sort_num=" + sort_num
				+ ", isSelected=" + isSelected + ", page=" + page
				+ ", kb_symptom_id=" + kb_symptom_id + "]";
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}

}

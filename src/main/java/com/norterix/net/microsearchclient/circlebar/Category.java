/*
 * One selectable forum section: an id, a display name, and a public is_check flag that either the
 * setter or any holder can flip directly.
 */
package com.norterix.net.microsearchclient.circlebar;

/**
 * 圈吧的一个版块；is_check 为发帖时选中的版块
 */
public class Category {
	public boolean is_check;
	private String cate_id = "";
	private String cate_name = "";

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public void setIs_check(boolean is_check) {
		this.is_check = is_check;
	}
}

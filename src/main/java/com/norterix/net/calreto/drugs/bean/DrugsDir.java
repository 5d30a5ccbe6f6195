/*
 * Holds one category entry as four string fields: an id, a name and two icon values. Each field
 * has a plain getter and setter with no checks, so null and empty values pass through unchanged,
 * and toString prints all four fields.
 */
package com.norterix.net.calreto.drugs.bean;

public class DrugsDir {

	String category_id;
	String category_name;
	String icon_select;
	String icon_default;

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getIcon_select() {
		return icon_select;
	}

	public void setIcon_select(String icon_select) {
		this.icon_select = icon_select;
	}

	public String getIcon_default() {
		return icon_default;
	}

	public void setIcon_default(String icon_default) {
		this.icon_default = icon_default;
	}

	@Override
	public String toString() {
		return "DrugsDir [category_id=" + category_id + ", category_name=" + category_name + ", icon_select=" + icon_select + ", icon_default=" + icon_default + "]";
	}

}

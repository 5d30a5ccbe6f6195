/*
 * Plain serializable holder for one order's text fields, so it can be passed whole as an Intent
 * extra and read back on the other screen. Every field is a String and stays null until set.
 * Fields have package access, so classes in this package may read and write them without the
 * accessors.
 */
package com.norterix.net.calreto.vsunshop;

import java.io.Serializable;

/**
 * One order of mall_my_order_list; handed to OrderDetailsActivity as the extra "data".
 */
public class ShopPro implements Serializable {

	/**
	 * A fixed version id keeps instances written by one build readable by another as long as the
	 * fields stay compatible, instead of relying on a computed default.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here is checked or converted; values such as ids and the status are kept exactly as
	 * the text they were given.
	 */
	String order_id;
	String order_number;
	String order_status;
	String order_password;
	String product_id;
	String product_name;
	String product_summary;
	String product_category;
	String product_pic1;
	String product_pic1s;
	String favorable;
	String hospital_id;
	String hospital_name;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_number() {
		return order_number;
	}

	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getOrder_password() {
		return order_password;
	}

	public void setOrder_password(String order_password) {
		this.order_password = order_password;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public String getProduct_summary() {
		return product_summary;
	}

	public void setProduct_summary(String product_summary) {
		this.product_summary = product_summary;
	}

	public String getProduct_category() {
		return product_category;
	}

	public void setProduct_category(String product_category) {
		this.product_category = product_category;
	}

	public String getProduct_pic1() {
		return product_pic1;
	}

	public void setProduct_pic1(String product_pic1) {
		this.product_pic1 = product_pic1;
	}

	public String getProduct_pic1s() {
		return product_pic1s;
	}

	public void setProduct_pic1s(String product_pic1s) {
		this.product_pic1s = product_pic1s;
	}

	public String getFavorable() {
		return favorable;
	}

	public void setFavorable(String favorable) {
		this.favorable = favorable;
	}

	public String getHospital_id() {
		return hospital_id;
	}

	public void setHospital_id(String hospital_id) {
		this.hospital_id = hospital_id;
	}

	public String getHospital_name() {
		return hospital_name;
	}

	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}
}

/*
 * Immutable-by-convention record of a sign-in reward: a present name, a picture, a cumulative
 * sign-in count and a year-month label, all stored as strings. It is filled through its single
 * four-argument constructor, can be changed later through its setters, and toString prints all
 * four fields.
 */
package com.norterix.net.microsearchclient.wealthsystem.bean;

public class SignPresent {

	
	String present_name;
	String present_pic;
	/**
	 * Kept as a String, so a caller must parse it before comparing it as a number.
	 */
	String sign_count;//累计签到
	String year_month;
	

	
	
	/**
	 * This is the only constructor, so every instance must receive all four values up front; there
	 * is no no-arg form.
	 */
	public SignPresent(String present_name, String present_pic,
			String sign_count, String year_month) {
		this.present_name = present_name;
		this.present_pic = present_pic;
		this.sign_count = sign_count;
		this.year_month = year_month;
	}


	@Override
	public String toString() {
		return "SignPresent [present_name=" + present_name + ", present_pic="
				+ present_pic + ", sign_count=" + sign_count + ", year_month="
				+ year_month + "]";
	}


	public String getPresent_name() {
		return present_name;
	}


	public void setPresent_name(String present_name) {
		this.present_name = present_name;
	}


	public String getPresent_pic() {
		return present_pic;
	}


	public void setPresent_pic(String present_pic) {
		this.present_pic = present_pic;
	}


	public String getSign_count() {
		return sign_count;
	}


	public void setSign_count(String sign_count) {
		this.sign_count = sign_count;
	}


	public String getYear_month() {
		return year_month;
	}


	public void setYear_month(String year_month) {
		this.year_month = year_month;
	}
	
	
}

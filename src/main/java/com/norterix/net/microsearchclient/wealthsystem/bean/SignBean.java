/*
 * Holds one sign-in calendar entry: a date string and two flags, one for selected and one for
 * gift. The flags are false unless the three-argument constructor or the setters change them.
 */
package com.norterix.net.microsearchclient.wealthsystem.bean;

public class SignBean {

	/**
	 * The fields are public, so code can bypass the getters and setters entirely.
	 */
	public String date;
	public boolean isselct = false;
	public boolean hasgit=false;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public boolean isIsselct() {
		return isselct;
	}
	public void setIsselct(boolean isselct) {
		this.isselct = isselct;
	}
	/**
	 * Sets the date and both flags in a single call.
	 */
	public SignBean(String date, boolean isselct,boolean hasgit) {
		this.date = date;
		this.isselct = isselct;
		this.hasgit=hasgit;
	}
	public SignBean(){}
	@Override
	public String toString() {
		return "SignBean [date=" + date + ", isselct=" + isselct + ", hasgit="
				+ hasgit + "]";
	}
	public boolean isHasgit() {
		return hasgit;
	}
	public void setHasgit(boolean hasgit) {
		this.hasgit = hasgit;
	}
	
	
}

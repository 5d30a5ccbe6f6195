/*
 * Mutable data holder for one present record: its id, name, introduction, picture, type, grade,
 * price, total, exchange count, add time, deleted flag and surplus count. It has a no-arg
 * constructor and a getter and setter for each field, and toString prints every field.
 */
package com.norterix.net.microsearchclient.wealthsystem.bean;

public class Present {

	/**
	 * Fields have package access, so classes in this package can read and write them directly
	 * without going through the accessors.
	 */
	String present_id;
	
	String present_name;
	String introduction;
	String present_pic;
	int present_type;
	int grade;
	/**
	 * Price is kept as text, so a caller must parse it before doing any arithmetic with it.
	 */
	String price;
	int total;
	int exchange_count;
	
	String add_time;
	int is_deleted;
	
	/**
	 * Stored exactly as set; nothing in this class computes it from total or exchange_count.
	 */
	int surplus_count;

	/**
	 * Leaves every String null and every int zero until the setters fill them.
	 */
	public Present(){}
	
	
	@Override
	public String toString() {
		// A field that was never set prints as "null" for Strings and 0 for ints.
		return "Present [present_id=" + present_id + ", present_name="
				+ present_name + ", introduction=" + introduction
				+ ", present_pic=" + present_pic + ", present_type="
				+ present_type + ", grade=" + grade + ", price=" + price
				+ ", total=" + total + ", exchange_count=" + exchange_count
				+ ", add_time=" + add_time + ", is_deleted=" + is_deleted
				+ ", surplus_count=" + surplus_count + "]";
	}


	public String getPresent_id() {
		return present_id;
	}

	public void setPresent_id(String present_id) {
		this.present_id = present_id;
	}

	public String getPresent_name() {
		return present_name;
	}

	public void setPresent_name(String present_name) {
		this.present_name = present_name;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getPresent_pic() {
		return present_pic;
	}

	public void setPresent_pic(String present_pic) {
		this.present_pic = present_pic;
	}

	public int getPresent_type() {
		return present_type;
	}

	public void setPresent_type(int present_type) {
		this.present_type = present_type;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getExchange_count() {
		return exchange_count;
	}

	public void setExchange_count(int exchange_count) {
		this.exchange_count = exchange_count;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public int getIs_deleted() {
		return is_deleted;
	}

	public void setIs_deleted(int is_deleted) {
		this.is_deleted = is_deleted;
	}

	public int getSurplus_count() {
		return surplus_count;
	}

	public void setSurplus_count(int surplus_count) {
		this.surplus_count = surplus_count;
	}

	
	
}

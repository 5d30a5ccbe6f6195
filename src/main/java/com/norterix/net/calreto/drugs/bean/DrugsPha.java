/*
 * Carries one pharmacist record as six string fields: a portrait and its thumbnail, a name, a
 * phone, an advisory count and an id. Every field is read and written through a plain getter and
 * setter with no validation, so null or empty values are stored and returned unchanged.
 */
package com.norterix.net.calreto.drugs.bean;

public class DrugsPha {

    String head_portrait;
    String head_portrait_thmb;
    String pharmacist_name;
    String phone;
    /**
     * Stored as a String like the other fields, so a caller that needs a number must parse it and
     * handle null or non-numeric text.
     */
    String advisory_count;
    String yp_pharmacist_id;

	@Override
	public String toString() {
		return "DrugsPha [head_portrait=" + head_portrait + ", head_portrait_thmb=" + head_portrait_thmb + ", pharmacist_name=" + pharmacist_name + ", phone=" + phone + ", advisory_count=" + advisory_count + ", yp_pharmacist_id=" + yp_pharmacist_id + "]";
	}

	public String getHead_portrait() {
		return head_portrait;
	}

	public void setHead_portrait(String head_portrait) {
		this.head_portrait = head_portrait;
	}

	public String getHead_portrait_thmb() {
		return head_portrait_thmb;
	}

	public void setHead_portrait_thmb(String head_portrait_thmb) {
		this.head_portrait_thmb = head_portrait_thmb;
	}

	public String getPharmacist_name() {
		return pharmacist_name;
	}

	public void setPharmacist_name(String pharmacist_name) {
		this.pharmacist_name = pharmacist_name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAdvisory_count() {
		return advisory_count;
	}

	public void setAdvisory_count(String advisory_count) {
		this.advisory_count = advisory_count;
	}

	public String getYp_pharmacist_id() {
		return yp_pharmacist_id;
	}

	public void setYp_pharmacist_id(String yp_pharmacist_id) {
		this.yp_pharmacist_id = yp_pharmacist_id;
	}

}

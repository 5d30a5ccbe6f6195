/*
 * Holds one doctor's id, job title, name and portrait value as strings, with a getter and setter
 * for each field and a toString that prints all four in bracketed form.
 */
package com.norterix.net.microsearchclient.clinic.bean;

public class ClinicDocs {
	/**
	 * Fields are package-private, so code in this package can reach them without the accessors.
	 */
	String doctor_id;
	String doctor_job;
	String doctor_name;
	String head_portrait;

	@Override
	public String toString() {
		return "ClinicDocs [doctor_id=" + doctor_id + ", doctor_job="
				+ doctor_job + ", doctor_name=" + doctor_name
				+ ", head_portrait=" + head_portrait + "]";
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public String getDoctor_job() {
		return doctor_job;
	}

	public void setDoctor_job(String doctor_job) {
		this.doctor_job = doctor_job;
	}

	public String getDoctor_name() {
		return doctor_name;
	}

	public void setDoctor_name(String doctor_name) {
		this.doctor_name = doctor_name;
	}

	public String getHead_portrait() {
		return head_portrait;
	}

	public void setHead_portrait(String head_portrait) {
		this.head_portrait = head_portrait;
	}

}

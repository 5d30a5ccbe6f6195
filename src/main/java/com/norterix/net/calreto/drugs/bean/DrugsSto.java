/*
 * A bean for one drugstore entry. Identity, contact, location and rating values are all held as
 * Strings, alongside a nested list of DrugsSer service icons. Each field has a getter and setter
 * named after it, underscores included, and any field not set stays null.
 */
package com.norterix.net.calreto.drugs.bean;

import java.util.List;

/**
 * One drugstore of Loca_drugstore_list (getVsunDrugDetail): the stores near the user that sell the drug.
 */
public class DrugsSto {

	/**
	 * Even the id is held as a String, so comparisons must use equals rather than numeric checks.
	 */
	String yp_drugstore_id;
	String name;
	String address;
	String tel;
	String link_name;
	String logo;
	/**
	 * total_scale and total_count are Strings and must be parsed before any arithmetic.
	 */
	String total_scale;
	String total_count;
	/**
	 * Latitude and longitude are Strings too and must be parsed before use as coordinates.
	 */
	String latitude;
	String longitude;
	/**
	 * Null rather than empty when no list was set, so check it before iterating.
	 */
	List<DrugsSer> service_list;

	public String getYp_drugstore_id() {
		return yp_drugstore_id;
	}

	public void setYp_drugstore_id(String yp_drugstore_id) {
		this.yp_drugstore_id = yp_drugstore_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getLink_name() {
		return link_name;
	}

	public void setLink_name(String link_name) {
		this.link_name = link_name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getTotal_scale() {
		return total_scale;
	}

	public void setTotal_scale(String total_scale) {
		this.total_scale = total_scale;
	}

	public String getTotal_count() {
		return total_count;
	}

	public void setTotal_count(String total_count) {
		this.total_count = total_count;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public List<DrugsSer> getService_list() {
		return service_list;
	}

	public void setService_list(List<DrugsSer> service_list) {
		this.service_list = service_list;
	}
}

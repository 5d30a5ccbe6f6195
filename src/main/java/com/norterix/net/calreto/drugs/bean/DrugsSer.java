package com.norterix.net.calreto.drugs.bean;

/**
 * One service icon of a drugstore (service_list of Loca_drugstore_list).
 */
public class DrugsSer {

	/**
	 * The name matches the JSON key service_img, which fastjson fills through the setter.
	 */
	String service_img;

	public String getService_img() {
		return service_img;
	}

	public void setService_img(String service_img) {
		this.service_img = service_img;
	}
}

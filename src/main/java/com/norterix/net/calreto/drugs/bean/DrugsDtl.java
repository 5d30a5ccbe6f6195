/*
 * A mutable bean with seven String fields, each with a getter and setter named after the field,
 * underscores included; a field never set reads as null.
 */
package com.norterix.net.calreto.drugs.bean;

/**
 * One drug of druglibrary_list (getDrugLibraryList), as the drug lists show it.
 */
public class DrugsDtl {

	/**
	 * The fields are package-private, so code in the bean package can read and write them without
	 * the accessors.
	 */
	String yp_drug_id;
	String pack_pic;
	String drug_name;
	String specification;
	String manufacturer;
	String drug_category;
	String drug_type;

	public String getYp_drug_id() {
		return yp_drug_id;
	}

	public void setYp_drug_id(String yp_drug_id) {
		this.yp_drug_id = yp_drug_id;
	}

	public String getPack_pic() {
		return pack_pic;
	}

	public void setPack_pic(String pack_pic) {
		this.pack_pic = pack_pic;
	}

	public String getDrug_name() {
		return drug_name;
	}

	public void setDrug_name(String drug_name) {
		this.drug_name = drug_name;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getDrug_category() {
		return drug_category;
	}

	public void setDrug_category(String drug_category) {
		this.drug_category = drug_category;
	}

	public String getDrug_type() {
		return drug_type;
	}

	public void setDrug_type(String drug_type) {
		this.drug_type = drug_type;
	}
}

/*
 * Holds one Ncd record's id, name and symptom_info as strings with plain getters and setters;
 * toString prints all three, and MyPatient.toString relies on it for its ncd_data list.
 */
package com.galriza.doctor.data.model;

public class Ncd {
	
	private String ncd_id;
	private String name;
	private String symptom_info;
	
	
	
	public String getNcd_id() {
		return ncd_id;
	}
	public void setNcd_id(String ncd_id) {
		this.ncd_id = ncd_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSymptom_info() {
		return symptom_info;
	}
	public void setSymptom_info(String symptom_info) {
		this.symptom_info = symptom_info;
	}
	@Override
	public String toString() {
		return "Ncd [ncd_id=" + ncd_id + ", name=" + name + ", symptom_info="
				+ symptom_info + "]";
	}

	
	
	
}

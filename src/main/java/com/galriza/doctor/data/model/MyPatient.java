/*
 * Holds one patient entry as plain fields with getters and setters and no checks, including the
 * patient's list of Ncd records.
 */
package com.galriza.doctor.data.model;

import java.util.List;

public class MyPatient {
		
	private String user_id;
	//患者ID
	
	private String realname;
	//患者姓名
	
	private String end_time;	
	//患者的到期时间
	
	private String avatar;
	//患者的头像
	
	private String birth;
	
	private String communicate_status;
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	private String gender;
	
	/**
	 * The setter keeps the given list itself and the getter returns that same list, so changes
	 * made through either reference show in the other.
	 */
	private List<Ncd> ncd_data;	
	private String memberUrl;
	private boolean hasTang;
	
	
	
	

	public boolean isHasTang() {
		return hasTang;
	}
	public void setHasTang(boolean hasTang) {
		this.hasTang = hasTang;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getCommunicate_status() {
		return communicate_status;
	}
	public void setCommunicate_status(String communicate_status) {
		this.communicate_status = communicate_status;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public List<Ncd> getNcd_data() {
		return ncd_data;
	}
	public void setNcd_data(List<Ncd> ncd_data) {
		this.ncd_data = ncd_data;
	}
	
	public String getMemberUrl() {
		return memberUrl;
	}
	public void setMemberUrl(String memberUrl) {
		this.memberUrl = memberUrl;
	}
	@Override
	public String toString() {
		// Lists only user_id, realname, end_time, avatar, gender and ncd_data; birth,
		// communicate_status, memberUrl and hasTang are left out. ncd_data prints through each
		// Ncd's own toString.
		return "MyPatient [user_id=" + user_id + ", realname=" + realname
				+ ", end_time=" + end_time + ", avatar=" + avatar + ", gender="
				+ gender + ", ncd_data=" + ncd_data + "]";
	}
	
	


}

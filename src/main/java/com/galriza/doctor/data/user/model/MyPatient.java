/*
 * Plain holder for one patient entry: id, name, birth, an end time, avatar, gender, member link,
 * communication status, and a list of Ncd records. It does no parsing or validation, and every
 * value stays exactly as it was set.
 */
package com.galriza.doctor.data.user.model;

import com.galriza.doctor.data.model.Ncd;

import java.util.List;

public class MyPatient {
	private String user_id;
	private String realname;
	private String birth;
	private String end_time;
	private String avatar;
	private String gender;
	/**
	 * The setter stores the given list reference and the getter returns that same reference. A
	 * caller that changes the returned list therefore changes this object too.
	 */
	private List<Ncd> ncd_data;
	private String  memberUrl;
	private String communicate_status;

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
	public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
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
		// Leaves out birth, memberUrl and communicate_status. The list is printed through
		// List.toString, which calls toString on each Ncd.
		return "MyPatient [user_id=" + user_id + ", realname=" + realname
				+ ", end_time=" + end_time + ", avatar=" + avatar + ", gender="
				+ gender + ", ncd_data=" + ncd_data + "]";
	}
	
	
}

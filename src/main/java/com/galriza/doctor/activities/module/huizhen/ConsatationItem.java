/*
 * A plain bean for one consultation list row: eight string fields, each with a getter and setter
 * and no other logic. Every value, including age and createTime, is stored exactly as set, so any
 * parsing or formatting is left to the caller.
 */
package com.galriza.doctor.activities.module.huizhen;

/**
 * 会诊单列表项
 */
public class ConsatationItem {
    private String consultationId;
    private String name;
    private String gender;
    /**
     * Kept as text rather than a number, so callers must convert it before doing arithmetic.
     */
    private String age;
    private String avatar;
    private String reason;
    /**
     * Stored as raw text; nothing in this class checks which values are allowed.
     */
    private String status;
    private String createTime;

    public String getConsultationId() {
        return consultationId;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}

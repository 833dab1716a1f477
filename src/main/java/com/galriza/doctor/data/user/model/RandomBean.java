/*
 * Simple holder whose fields are filled by setters and read by getters. It does no conversion, so
 * the day count and both flags stay as strings exactly as received.
 */
package com.galriza.doctor.data.user.model;

/**
 * 
 * 随访名单
 * 
 */
public class RandomBean {
    /**
     * Every field is a String, including ids and flags, and none is checked. Test the flags with
     * string comparison, for example "1".equals(getHas_suggest()); a numeric test would need
     * parsing and would fail on null.
     */
    private String id; // unique_key, 随访id
    private String avatar; // 头像
    private String realname; // 真实姓名
    private String doctor_id; // 医生id，可以据此获得提问的是哪个医生
    private String delay_day; // 某天未处理 ，本周任务
    private String has_suggest; // "1为医生有建议，0为没有"
    private String has_ncd; // "0未错过上次随访，1为错 过了,错过随访提醒"

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }
    
    public String getDelay_day() {
        return delay_day;
    }

    public void setDelay_day(String delay_day) {
        this.delay_day = delay_day;
    }

    public String getHas_suggest() {
        return has_suggest;
    }

    public void setHas_suggest(String has_suggest) {
        this.has_suggest = has_suggest;
    }

    public String getHas_ncd() {
        return has_ncd;
    }

    public void setHas_ncd(String has_ncd) {
        this.has_ncd = has_ncd;
    }

    @Override
    public String toString() {
        // Prints all seven fields, so null values appear as the text "null".
        return "RandomBean [id=" + id + ", avatar=" + avatar + ", realname="
                + realname + ", doctor_id=" + doctor_id + ", delay_day="
                + delay_day + ", has_suggest=" + has_suggest + ", has_ncd="
                + has_ncd + "]";
    }
    

}

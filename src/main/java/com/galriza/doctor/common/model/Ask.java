/*
 * Plain data holder for a question: id, sid, user id, user name, type, title, content and add
 * time, all stored as strings that stay null until set. The title field is spelled titile, and its
 * getter and setter use the same spelling.
 */
package com.galriza.doctor.common.model;

/**
 * 提问
 */
public class Ask {
    private String id;
    private String sid;
    private String user_id;
    private String username;
    private String type;
    private String titile;
    private String content;
    private String addtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitile() {
        return titile;
    }

    public void setTitile(String titile) {
        this.titile = titile;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}

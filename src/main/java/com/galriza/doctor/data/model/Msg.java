/*
 * Holds a system message with id, content, date, link and read state, each a string with a getter
 * and a setter. isRead is stored as text rather than a boolean, so it holds whatever string was
 * set.
 */
package com.galriza.doctor.data.model;

/**
 * 系统消息
 */
public class Msg {
    private String id;
    private String content;
    private String date;
    private String url;
    private String isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}

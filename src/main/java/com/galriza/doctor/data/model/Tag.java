/*
 * Holds an impression tag's id, title and mark as strings with getters and setters. The mark is
 * text, not a boolean, so checking selection means comparing strings.
 */
package com.galriza.doctor.data.model;

/**
 * 印象标签：mark 为1表示已选
 */
public class Tag {
    private String _id;
    private String title;
    private String mark;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}

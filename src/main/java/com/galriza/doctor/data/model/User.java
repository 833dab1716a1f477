/*
 * Entity for rows of the USER table handled by UserDao: a nullable Long local id plus the user id,
 * name and photo strings. The id stays null until an insert, when UserDao writes the assigned row
 * id back through setId.
 */
package com.galriza.doctor.data.model;

/**
 * 本地缓存的聊天用户：用户id、名字、头像（表 USER）
 */
public class User {
    private Long id;
    private String userId;
    private String userName;
    private String userPhoto;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}

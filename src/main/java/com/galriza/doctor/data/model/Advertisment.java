/*
 * Holds an advert's image path, title and link; only getters are declared, so nothing in this
 * class sets them.
 */
package com.galriza.doctor.data.model;

/**
 * 首页广告：图片、标题、链接
 */
public class Advertisment {
    private String img_path;
    private String title;
    private String url;

    public String getImg_path() {
        return img_path;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Holds a symptom body part's id and name, both fixed at construction, plus a selected flag that
 * is the only field that can change afterwards.
 */
package com.galriza.doctor.activities.module.wenzhen;

/**
 * 症状部位：id、名称、是否选中
 */
public class SympotmBean {
    private String id;
    private String name;
    private boolean selected;

    public SympotmBean(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Lets the selection be toggled without recreating the bean.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

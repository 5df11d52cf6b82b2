/*
 * Holds one entry with an id, a name, a description and an array of thumbnail image URLs, read and
 * set through accessors.
 */
package com.renberel.entity;

/**
 * @des: 微信红包 内部类
 */

public class WxCouponInfo {
    private String id;
    private String name;
    private String description;
    /**
     * Despite its singular name this is an array, and the getter returns the stored array itself,
     * so element edits show through.
     */
    private String[] thumbImageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getThumbImageUrl() {
        return thumbImageUrl;
    }

    public void setThumbImageUrl(String[] thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }
}

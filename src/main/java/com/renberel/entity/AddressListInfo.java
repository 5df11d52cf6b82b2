/*
 * Holds one address entry as plain String fields with getters and setters. It is Serializable, and
 * because every field is a String, the whole entry can travel in an Intent extra or a Bundle.
 */
package com.renberel.entity;

import java.io.Serializable;

/**
 * @des: 地址列表项
 */

public class AddressListInfo implements Serializable {
    /**
     * Identifies the entry; nothing here checks it for null or for uniqueness.
     */
    private String id;
    private String name;
    private String mobile;
    /**
     * gender and isDefault are kept as text rather than as enum or boolean values, so comparisons
     * need string equality.
     */
    private String gender;
    /**
     * Community, building, unit and room are kept beside a separate address string, and this class
     * does not join them.
     */
    private String communityId;
    private String communityName;
    private String building;
    private String unit;
    private String room;
    private String isDefault;
    private String address;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

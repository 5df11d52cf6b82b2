/*
 * Holds user data as eight strings: an id and a mobile, a community id and name, a recipient name
 * and mobile, and an address id with the address text. Each value is set and read independently.
 */
package com.renberel.entity;

/**
 * @des: 用户信息 内部类
 */

public class UserInfo {
    private String id;
    private String mobile;
    /**
     * communityId and communityName are stored separately; setting one does not update the other.
     */
    private String communityId;
    private String communityName;
    /**
     * The accepter name and mobile are separate from the mobile field above.
     */
    private String accepterName;
    private String accepterMobile;
    /**
     * addressId and address are likewise independent; nothing checks that they match.
     */
    private String addressId;
    private String address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public String getAccepterName() {
        return accepterName;
    }

    public void setAccepterName(String accepterName) {
        this.accepterName = accepterName;
    }

    public String getAccepterMobile() {
        return accepterMobile;
    }

    public void setAccepterMobile(String accepterMobile) {
        this.accepterMobile = accepterMobile;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

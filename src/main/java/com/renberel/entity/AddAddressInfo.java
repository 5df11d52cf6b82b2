/*
 * Holds the result of saving an address: a numeric code, a message and the id of the saved
 * address, each with a getter and setter.
 */
package com.renberel.entity;

/**
 * @des: 添加/修改地址 外部类
 */

public class AddAddressInfo {
    private int code;
    private String msg;
    private String addressId;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
}

/*
 * Holds an int status code and a SettleShopInfo payload, read and written through plain getters
 * and setters.
 */
package com.renberel.entity;

/**
 * @des: 结算 外部类
 */

public class SettleInfo {
    private int code;
    private SettleShopInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public SettleShopInfo getData() {
        return data;
    }

    public void setData(SettleShopInfo data) {
        this.data = data;
    }
}

/*
 * Wraps a response as an int status code plus a CouponNumInfo payload; unset, the code reads 0 and
 * the payload null.
 */
package com.renberel.entity;

/**
 * @des: 获得红包码 外部类
 */

public class CouponCountInfo {
    private int code;
    private CouponNumInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public CouponNumInfo getData() {
        return data;
    }

    public void setData(CouponNumInfo data) {
        this.data = data;
    }
}

/*
 * Wraps a response of an integer code, a message string and one WxCouponInfo payload, exposed
 * through getters and setters.
 */
package com.renberel.entity;

/**
 * @des: 微信红包 外部类
 */

public class WxInfo {
    private int code;
    private String msg;
    private WxCouponInfo data;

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

    public WxCouponInfo getData() {
        return data;
    }

    public void setData(WxCouponInfo data) {
        this.data = data;
    }
}

/*
 * Holds an int code and a message text with plain accessors; code defaults to 0 until set.
 */
package com.renberel.entity;

/**
 * @des: 获取短信验证码 外部类
 */

public class MessAgeCodeInfo {
    private int code;
    private String msg;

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
}

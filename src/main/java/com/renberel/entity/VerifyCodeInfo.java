/*
 * Holds a verification response as an integer code plus a message string, read and set through
 * accessors.
 */
package com.renberel.entity;

/**
 * @des: 校验短信验证码 外部类
 */

public class VerifyCodeInfo {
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

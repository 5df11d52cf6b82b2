/*
 * Holds an int code, a message and a token as plain fields, with the same shape as LoginInfo; the
 * token stays null until setToken runs.
 */
package com.renberel.entity;

/**
 * @des: 注册 外部类
 */

public class RegisterInfo {
    private int code;
    private String msg;
    private String token;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

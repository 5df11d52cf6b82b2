/*
 * Wraps a user response: an integer code alongside a single UserInfo data object, with accessors
 * for both.
 */
package com.renberel.entity;

/**
 * @des: 用户信息 外部类
 */

public class UserParseInfo {
    private int code;
    private UserInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public UserInfo getData() {
        return data;
    }

    public void setData(UserInfo data) {
        this.data = data;
    }
}

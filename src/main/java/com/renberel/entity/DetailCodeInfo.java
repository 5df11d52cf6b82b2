/*
 * Holds an int response code and a DetailInfo payload through plain getters and setters, with no
 * checks on either.
 */
package com.renberel.entity;

/**
 * @des: 验证商家信息解析类外部类
 */

public class DetailCodeInfo {
    private int code;
    private DetailInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DetailInfo getData() {
        return data;
    }

    public void setData(DetailInfo data) {
        this.data = data;
    }
}

/*
 * Holds a response's numeric code and its AppVersionInfo payload; code is an Integer, so it stays
 * null when never set.
 */
package com.renberel.entity;

/**
 * @des: APP版本更新JSON解析类
 */

public class AppInfo {
    private Integer code;
    private AppVersionInfo data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public AppVersionInfo getData() {
        return data;
    }

    public void setData(AppVersionInfo data) {
        this.data = data;
    }
}

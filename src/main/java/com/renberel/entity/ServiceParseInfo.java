/*
 * Pairs an int code with a ServiceInfo payload through plain accessors; unset, code reads 0 and
 * data reads null.
 */
package com.renberel.entity;

/**
 * @des: 验证服务信息外部类
 */

public class ServiceParseInfo {
    private int code;
    private ServiceInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ServiceInfo getData() {
        return data;
    }

    public void setData(ServiceInfo data) {
        this.data = data;
    }
}

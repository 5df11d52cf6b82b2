/*
 * Holds a single phone string with a getter and a setter.
 */
package com.renberel.entity;

/**
 * @des: 客服信息 内部类
 */

public class ServiceInfo {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

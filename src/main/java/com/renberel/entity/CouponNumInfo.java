/*
 * Carries a single couponCount value, kept as a String rather than a number.
 */
package com.renberel.entity;

/**
 * @des:获得红包码 内部类
 */

public class CouponNumInfo {
    private String couponCount;

    public String getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(String couponCount) {
        this.couponCount = couponCount;
    }
}

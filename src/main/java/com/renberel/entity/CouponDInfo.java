/*
 * Pairs an int status code with a CouponDetailInfo payload as the outer wrapper of a response;
 * unset, the code is 0.
 */
package com.renberel.entity;

/**
 * @des: 获得优惠券详情 外部类
 */

public class CouponDInfo {
    private int code;
    private CouponDetailInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public CouponDetailInfo getData() {
        return data;
    }

    public void setData(CouponDetailInfo data) {
        this.data = data;
    }
}

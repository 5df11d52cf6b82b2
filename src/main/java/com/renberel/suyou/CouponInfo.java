/*
 * Wraps a coupon list response: an integer code and a list of CouponListInfo items, accessed
 * through getters and setters.
 */
package com.renberel.suyou;

import java.util.List;

/**
 * @des: 优惠券列表 外部类
 */

public class CouponInfo {
    private int code;
    private List<CouponListInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<CouponListInfo> getData() {
        return data;
    }

    public void setData(List<CouponListInfo> data) {
        this.data = data;
    }
}

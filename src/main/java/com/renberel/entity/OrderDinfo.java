/*
 * Holds the int code and the OrderDetailinfo payload of a response, set and read through plain
 * accessors without checks.
 */
package com.renberel.entity;

/**
 * @des:订单详情外部类
 */

public class OrderDinfo {
    private int code;
    private OrderDetailinfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public OrderDetailinfo getData() {
        return data;
    }

    public void setData(OrderDetailinfo data) {
        this.data = data;
    }
}

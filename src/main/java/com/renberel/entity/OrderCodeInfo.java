/*
 * Pairs an int code with a single OrderInfo object, which itself carries the total and the order
 * list.
 */
package com.renberel.entity;

/**
 * @des: 订单列表 外部类
 */

public class OrderCodeInfo {
    private int code;
    private OrderInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public OrderInfo getData() {
        return data;
    }

    public void setData(OrderInfo data) {
        this.data = data;
    }
}

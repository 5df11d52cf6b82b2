/*
 * Pairs an int status code with an OrderAmountInfo payload; unset, the code is 0 and the payload
 * is null.
 */
package com.renberel.entity;

/**
 * @des: 查询列表中已付款外部类
 */

public class OrderAmountCodeInfo {
    private int code;
    private OrderAmountInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public OrderAmountInfo getData() {
        return data;
    }

    public void setData(OrderAmountInfo data) {
        this.data = data;
    }
}

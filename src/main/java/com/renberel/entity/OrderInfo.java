/*
 * Pairs a total count, stored as a string, with a list of OrderListInfo entries; total is not
 * derived from the list's size.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 订单列表 内部类
 */

public class OrderInfo {
    private String total;
    private List<OrderListInfo> orders;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<OrderListInfo> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderListInfo> orders) {
        this.orders = orders;
    }
}

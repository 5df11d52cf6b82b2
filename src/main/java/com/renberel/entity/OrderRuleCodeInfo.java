/*
 * Pairs an int code with a list of OrderRuleInfo items; code starts at 0 and the list at null
 * until set.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 订单优惠规则 外部类
 */

public class OrderRuleCodeInfo {
    private int code;
    private List<OrderRuleInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<OrderRuleInfo> getData() {
        return data;
    }

    public void setData(List<OrderRuleInfo> data) {
        this.data = data;
    }
}

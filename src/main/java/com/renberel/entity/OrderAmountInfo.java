/*
 * Holds a single amount value as unparsed text with one getter and setter.
 */
package com.renberel.entity;

/**
 * @des: 优惠后金额 内部类
 */

public class OrderAmountInfo {
    private String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}

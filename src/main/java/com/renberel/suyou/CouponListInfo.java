/*
 * Describes one coupon entry with an id, a name, cash and amount strings, and start and end time
 * strings. It is Serializable because SettleActivity reads it back from an Intent extra named
 * couponlist, takes its id as the coupon id and shows its name.
 */
package com.renberel.suyou;

import java.io.Serializable;

/**
 * @des: 优惠券列表项
 */

public class CouponListInfo implements Serializable {
    private String id;
    private String name;
    /**
     * cash and amount are both text; nothing here parses them or checks one against the other.
     */
    private String cash;
    private String amount;
    private String startTime;
    private String endTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}

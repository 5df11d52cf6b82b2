/*
 * Holds one coupon's name, validity window, cash value and the order it was used on, all as
 * strings with getters and setters.
 */
package com.renberel.entity;

/**
 * @des: 优惠券详情 内部类
 */

public class CouponDetailInfo {
    private String name;
    /**
     * Start and end times stay as unparsed text; nothing here checks their format or their order.
     */
    private String startTime;
    private String endTime;
    private String cash;
    /**
     * The order is kept both by id and by code; the two are set separately, and nothing here keeps
     * them consistent.
     */
    private String usedOrderId;
    private String usedOrderCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getUsedOrderId() {
        return usedOrderId;
    }

    public void setUsedOrderId(String usedOrderId) {
        this.usedOrderId = usedOrderId;
    }

    public String getUsedOrderCode() {
        return usedOrderCode;
    }

    public void setUsedOrderCode(String usedOrderCode) {
        this.usedOrderCode = usedOrderCode;
    }
}

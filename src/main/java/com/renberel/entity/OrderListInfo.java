/*
 * Holds the summary of one order: ids, codes, time, period, address, amount, coupon, delivery and
 * payment type, status and shop contact, all as strings. It has only getters and setters, and it
 * is the element type of OrderInfo's order list.
 */
package com.renberel.entity;

/**
 * @des: 订单列表项
 */

public class OrderListInfo {
    private String orderId;
    private String orderCode;
    /**
     * orderCode and receivedCode are separate values; nothing here ties one to the other.
     */
    private String receivedCode;
    private String orderTime;
    private String period;
    private String address;
    /**
     * The amount is text. Nothing here parses it or checks its format, so callers must convert it
     * before any arithmetic.
     */
    private String actualAmount;
    /**
     * couponName and couponId start null and are set independently, so either can be present
     * alone.
     */
    private String couponName;
    private String couponId;
    private String sendType;
    private String payType;
    /**
     * status and statusName are stored side by side with no mapping between them, so setting one
     * leaves the other unchanged.
     */
    private String status;
    private String statusName;
    /**
     * Like every field here, the shop name and phone start null on a new instance until their
     * setters run.
     */
    private String shopName;
    private String shopPhone;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getReceivedCode() {
        return receivedCode;
    }

    public void setReceivedCode(String receivedCode) {
        this.receivedCode = receivedCode;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(String actualAmount) {
        this.actualAmount = actualAmount;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }
}

/*
 * Holds the full detail of one order: identifiers, status, timing, delivery and payment choices,
 * amounts, coupon, contact data and a list of OrderDetailListinfo lines. Every field is a string
 * except the details list, and the class does nothing beyond storing and returning them. It
 * implements Serializable, and so does its line type. An instance can therefore go through Java
 * serialization when the list object it holds is also serializable.
 */
package com.renberel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @des: 订单详情 内部类
 */

public class OrderDetailinfo implements Serializable {
    private String orderId;
    private String orderCode;
    /**
     * status and statusName are set separately, so nothing here keeps the name in step with the
     * status value.
     */
    private String status;
    private String statusName;
    private String orderTime;
    private String sendType;
    private String sendTime;
    private String address;
    /**
     * fee, actualAmount and amount are separate strings. Nothing here computes one from the others
     * or checks that they agree, so any total must be worked out by the caller.
     */
    private String fee;
    private String actualAmount;
    private String amount;
    /**
     * couponName and couponId both start null and are set independently, so one can be present
     * without the other.
     */
    private String couponName;
    private String couponId;
    private String payType;
    private String shopPhone;
    /**
     * accepterName and accepterMobile hold the receiver's contact text as given; nothing here
     * checks their format.
     */
    private String accepterName;
    private String accepterMobile;
    private String receivedCode;
    /**
     * Held as a string rather than a boolean, so any test on it must compare text values.
     */
    private String isCommented;
    /**
     * Null if setDetails was never called, so callers should check before iterating.
     */
    private List<OrderDetailListinfo> details;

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

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getActualAmount() {
        return actualAmount;
    }

    public void setActualAmount(String actualAmount) {
        this.actualAmount = actualAmount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getAccepterName() {
        return accepterName;
    }

    public void setAccepterName(String accepterName) {
        this.accepterName = accepterName;
    }

    public String getAccepterMobile() {
        return accepterMobile;
    }

    public void setAccepterMobile(String accepterMobile) {
        this.accepterMobile = accepterMobile;
    }

    public String getReceivedCode() {
        return receivedCode;
    }

    public void setReceivedCode(String receivedCode) {
        this.receivedCode = receivedCode;
    }

    public String getIsCommented() {
        return isCommented;
    }

    public void setIsCommented(String isCommented) {
        this.isCommented = isCommented;
    }

    public List<OrderDetailListinfo> getDetails() {
        return details;
    }

    public void setDetails(List<OrderDetailListinfo> details) {
        this.details = details;
    }
}

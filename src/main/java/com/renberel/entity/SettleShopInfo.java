/*
 * Holds one settlement record as twelve String fields: order id and code, three money values, a
 * pay type, a status with its display name, a received code, and the shop's name, phone and
 * address. Each accessor passes its value straight through with no parsing or validation.
 */
package com.renberel.entity;

/**
 * @des: 结算 内部类
 */

public class SettleShopInfo {
    private String orderId;
    private String orderCode;
    /**
     * amount, fee and actualAmount are text, so arithmetic needs parsing first, and nothing here
     * ties actualAmount to amount and fee.
     */
    private String amount;
    private String fee;
    private String actualAmount;
    /**
     * Stored as text, so code that compares it must compare strings, not ints.
     */
    private String payType;
    /**
     * status and statusName are set separately; nothing keeps the name in step with the status.
     */
    private String status;
    private String statusName;
    private String receivedCode;
    private String shopName;
    private String shopPhone;
    private String shopAddress;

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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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

    public String getReceivedCode() {
        return receivedCode;
    }

    public void setReceivedCode(String receivedCode) {
        this.receivedCode = receivedCode;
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

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }
}

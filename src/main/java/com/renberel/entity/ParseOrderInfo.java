/*
 * Holds an order check result: amounts, fee, item count, product lines, delivery address and
 * receiver, community, shop and the offered send times. Every scalar is a string, and the class
 * only stores and returns values. It implements Serializable, as does OrderDetailListinfo. An
 * instance can therefore go through Java serialization when the list objects it holds are
 * serializable.
 */
package com.renberel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @des: 订单检验 内部类
 */

public class ParseOrderInfo implements Serializable {
    /**
     * amount, fee, actualAmount and freeFeeAmount are separate strings. Nothing here computes
     * actualAmount from amount and fee or compares amount with freeFeeAmount, so any such rule
     * lives with the caller.
     */
    private String amount;
    private String fee;
    private String actualAmount;
    /**
     * totalCount is set on its own and is not derived from the details list.
     */
    private String totalCount;
    private List<OrderDetailListinfo> details;
    /**
     * addressId and the address text are independent fields; updating one leaves the other as it
     * was.
     */
    private String addressId;
    private String address;
    private String accepterName;
    private String accepterMobile;
    private String communityId;
    private String communityName;
    /**
     * Shop id, name, phone and address are stored separately, so changing shops means setting each
     * of them.
     */
    private String shopId;
    private String shopName;
    private String shopPhone;
    private String shopAddress;
    /**
     * A plain list of time strings that may be null or empty; nothing here orders or validates the
     * entries.
     */
    private List<String> sendTimes;
    private String freeFeeAmount;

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

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public List<OrderDetailListinfo> getDetails() {
        return details;
    }

    public void setDetails(List<OrderDetailListinfo> details) {
        this.details = details;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getCommunityName() {
        return communityName;
    }

    public void setCommunityName(String communityName) {
        this.communityName = communityName;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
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

    public List<String> getSendTimes() {
        return sendTimes;
    }

    public void setSendTimes(List<String> sendTimes) {
        this.sendTimes = sendTimes;
    }

    public String getFreeFeeAmount() {
        return freeFeeAmount;
    }

    public void setFreeFeeAmount(String freeFeeAmount) {
        this.freeFeeAmount = freeFeeAmount;
    }
}

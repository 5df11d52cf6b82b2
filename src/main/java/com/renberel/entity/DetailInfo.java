/*
 * Holds one product's full detail as plain fields with a getter and setter for each, and no logic
 * beyond storing and returning values. It implements Serializable. Its lists hold DetailScaleInfo
 * and LimitRuleInfo, which also implement Serializable. A whole instance can therefore go through
 * Java serialization when the list objects it holds are themselves serializable.
 */
package com.renberel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @des: 商品详情 内部类
 */

public class DetailInfo implements Serializable {
    private String productId;
    private String productName;
    private String ruleName;
    /**
     * Price, volume, feedback and count values are all kept as text. Nothing in this class parses
     * or checks them, so a caller doing arithmetic must convert them itself.
     */
    private String price;
    private String actualPrice;
    private String volume;
    private String feedbackRate;
    private String feedbackCount;
    private String status;
    private String count;
    /**
     * Stays null if never set, so callers reading scales or limitRule should check for null before
     * iterating.
     */
    private List<DetailScaleInfo> scales;
    private String[] imageUrls;
    private String[] largeImageUrls;
    private List<LimitRuleInfo> limitRule;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getFeedbackRate() {
        return feedbackRate;
    }

    public void setFeedbackRate(String feedbackRate) {
        this.feedbackRate = feedbackRate;
    }

    public String getFeedbackCount() {
        return feedbackCount;
    }

    public void setFeedbackCount(String feedbackCount) {
        this.feedbackCount = feedbackCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<DetailScaleInfo> getScales() {
        return scales;
    }

    public void setScales(List<DetailScaleInfo> scales) {
        this.scales = scales;
    }

    /**
     * Returns the stored array itself rather than a copy, so changes a caller makes to its
     * elements show up in this object; the same holds for largeImageUrls.
     */
    public String[] getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String[] getLargeImageUrls() {
        return largeImageUrls;
    }

    public void setLargeImageUrls(String[] largeImageUrls) {
        this.largeImageUrls = largeImageUrls;
    }

    public List<LimitRuleInfo> getLimitRule() {
        return limitRule;
    }

    public void setLimitRule(List<LimitRuleInfo> limitRule) {
        this.limitRule = limitRule;
    }
}

/*
 * Carries one search result item as plain fields: id, name, rule name, scale, unit, two price
 * strings, a limit-rule flag and an array of image URLs. Every value, prices and flag included, is
 * stored as a String, so any caller that does arithmetic or tests the flag must parse it first.
 */
package com.renberel.entity;

/**
 * @des: 搜索结果项
 */

public class SearchListInfo {
    private String productId;
    private String productName;
    private String ruleName;
    private String scale;
    private String unit;
    private String price;
    private String actualPrice;
    /**
     * A String rather than a boolean, so the values it may hold are whatever the producer writes;
     * nothing here parses or checks it.
     */
    private String hasLimitRule;
    private String[] imageUrls;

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

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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

    public String getHasLimitRule() {
        return hasLimitRule;
    }

    public void setHasLimitRule(String hasLimitRule) {
        this.hasLimitRule = hasLimitRule;
    }

    /**
     * Returns the stored array itself, so changing its elements also changes this object.
     */
    public String[] getImageUrls() {
        return imageUrls;
    }

    /**
     * Stores the caller's array reference without copying it.
     */
    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }
}

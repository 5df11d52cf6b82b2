/*
 * Holds one hot-selling product item as plain fields with accessors and no other logic. Almost
 * every value, including price, count and the hasLimitRule flag, is a String, while shopcount
 * alone is an int.
 */
package com.renberel.entity;

/**
 * @des: 热销商品项
 */

public class HotProductListInfo {
    private String productId;
    private String productName;
    private String price;
    private String actualPrice;
    private String status;
    private String ruleName;
    /**
     * The getter returns this same array, not a copy, so a caller editing its elements changes
     * this item.
     */
    private String[] imageUrls;
    private String count;
    /**
     * Kept as text rather than a boolean, so a check on it must compare string values; nothing
     * here restricts which values it holds.
     */
    private String hasLimitRule;
    private String scale;
    private String unit;
    /**
     * As an int it defaults to 0 on a new instance, unlike the String fields, which start null.
     */
    private int shopcount;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getHasLimitRule() {
        return hasLimitRule;
    }

    public void setHasLimitRule(String hasLimitRule) {
        this.hasLimitRule = hasLimitRule;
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

    public int getShopcount() {
        return shopcount;
    }

    public void setShopcount(int shopcount) {
        this.shopcount = shopcount;
    }
}

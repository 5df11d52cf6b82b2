/*
 * Holds one product line within an order: product and rule ids and names, prices, count, scale,
 * images, comment content and a point value. It is Serializable and is the element type of the
 * detail lists in OrderDetailinfo and ParseOrderInfo.
 */
package com.renberel.entity;

import java.io.Serializable;

/**
 * @des: 订单商品项
 */

public class OrderDetailListinfo implements Serializable {
    private String productId;
    private String productName;
    private String ruleId;
    private String ruleName;
    /**
     * Price, actual price and count are unparsed strings; nothing here checks that they are
     * numeric.
     */
    private String price;
    private String actualPrice;
    private String count;
    private String scale;
    /**
     * The getter returns this array itself, so edits by a caller change the stored item.
     */
    private String[] imageUrls;
    private String content;
    /**
     * The only float field; it defaults to 0.0f on a new instance, while the String fields start
     * null.
     */
    private float point;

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

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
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

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getPoint() {
        return point;
    }

    public void setPoint(float point) {
        this.point = point;
    }
}

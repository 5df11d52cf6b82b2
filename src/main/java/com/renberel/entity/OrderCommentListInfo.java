/*
 * Holds one product line of an order comment: name, scale, prices, number, score, content and
 * image URLs, with plain accessors and no logic.
 */
package com.renberel.entity;

/**
 * @des: 订单评价项
 */

public class OrderCommentListInfo {
    private String productName;
    private String scale;
    /**
     * Prices, number and score are kept as strings. Nothing here parses them or checks ranges, so
     * callers must convert them before comparing or summing.
     */
    private String price;
    private String actualPrice;
    private String number;
    private String score;
    private String content;
    /**
     * getImageUrls hands back this same array, not a copy, and it is null if never set.
     */
    private String[] imageUrls;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }
}

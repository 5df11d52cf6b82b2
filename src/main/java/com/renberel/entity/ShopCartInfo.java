/*
 * Represents one cart line that LitePal can store, since it extends DataSupport: its fields become
 * persisted columns and save or query calls come from the base class. Four constructors fill
 * growing sets of fields, from the product id, both prices and the name up to urls and islimit;
 * anything left out stays null or 0 and can be set later through setters. Prices, urls and islimit
 * are kept as strings, and time is set only through setTime.
 */
package com.renberel.entity;

import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * @des: 购物车的bean类 适用于数据库存储
 */

public class ShopCartInfo extends DataSupport {
    private String productId;
    /**
     * Both prices are text, so any arithmetic on them needs parsing by the caller.
     */
    private String price;
    private String actualPrice;
    private String productName;
    private String couponName;
    private String speic;
    /**
     * count and maxcoutn default to 0 for constructors that do not pass them.
     */
    private int count = 0;
    private int maxcoutn = 0;
    private String urls;
    /**
     * No constructor sets time; it stays null until setTime is called.
     */
    private Date time;
    private String islimit;

    /**
     * Creates an empty record whose fields are then filled through setters.
     */
    public ShopCartInfo() {

    }

    /**
     * Sets only id, prices and name; couponName, speic, urls, islimit and time stay null, while
     * count and maxcoutn stay 0.
     */
    public ShopCartInfo(String productId, String price, String actualPrice, String productName) {
        this.productId = productId;
        this.price = price;
        this.actualPrice = actualPrice;
        this.productName = productName;
    }

    public ShopCartInfo(String productId, String price, String actualPrice, String productName, String couponName, String speic, int count, int maxcoutn) {
        this.productId = productId;
        this.price = price;
        this.actualPrice = actualPrice;
        this.productName = productName;
        this.couponName = couponName;
        this.speic = speic;
        this.count = count;
        this.maxcoutn = maxcoutn;
    }

    /**
     * Same as the eight-argument form but also stores urls, which comes before count and maxcoutn
     * in the argument order.
     */
    public ShopCartInfo(String productId, String price, String actualPrice, String productName, String couponName, String speic, String urls, int count, int maxcoutn) {
        this.productId = productId;
        this.price = price;
        this.actualPrice = actualPrice;
        this.productName = productName;
        this.couponName = couponName;
        this.speic = speic;
        this.urls = urls;
        this.count = count;
        this.maxcoutn = maxcoutn;
    }

    /**
     * The only constructor that also sets islimit; time is still left null.
     */
    public ShopCartInfo(String productId, String price, String actualPrice, String productName, String couponName, String speic, String urls, int count, int maxcoutn, String islimit) {
        this.productId = productId;
        this.price = price;
        this.actualPrice = actualPrice;
        this.productName = productName;
        this.couponName = couponName;
        this.speic = speic;
        this.urls = urls;
        this.count = count;
        this.maxcoutn = maxcoutn;
        this.islimit = islimit;
    }

    public String getIslimit() {
        return islimit;
    }

    public void setIslimit(String islimit) {
        this.islimit = islimit;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public int getMaxcoutn() {
        return maxcoutn;
    }

    public void setMaxcoutn(int maxcoutn) {
        this.maxcoutn = maxcoutn;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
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

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getSpeic() {
        return speic;
    }

    public void setSpeic(String speic) {
        this.speic = speic;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Lists every field except urls and islimit, so those two do not show in logs that use it.
     */
    @Override
    public String toString() {
        return "ShopCartInfo{" + "productId='" + productId + '\'' + ", price='" + price + '\'' + ", actualPrice='" + actualPrice + '\'' + ", productName='" + productName + '\'' + ", couponName='" + couponName + '\'' + ", speic='" + speic + '\'' + ", count=" + count + ", maxcoutn=" + maxcoutn + ", time=" + time + '}';
    }
}

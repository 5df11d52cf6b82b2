/*
 * Holds one purchase-limit rule tied to a product id, with its name, limit time, limit number and
 * a start and end time, all as strings. It is Serializable and is the element type of DetailInfo's
 * limit-rule list.
 */
package com.renberel.entity;

import java.io.Serializable;

/**
 * @des: 限购规则项
 */

public class LimitRuleInfo implements Serializable {
    private String productId;
    private String ruleName;
    private String limitTime;
    /**
     * The limit number and the times are unparsed text. Nothing here checks that startTime
     * precedes endTime or that the number is numeric.
     */
    private String limitNumber;
    private String startTime;
    private String endTime;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getLimitTime() {
        return limitTime;
    }

    public void setLimitTime(String limitTime) {
        this.limitTime = limitTime;
    }

    public String getLimitNumber() {
        return limitNumber;
    }

    public void setLimitNumber(String limitNumber) {
        this.limitNumber = limitNumber;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}

/*
 * Holds one order discount rule as an id, a type and a name, all strings, with plain accessors. It
 * implements Serializable, so instances can go through Java serialization.
 */
package com.renberel.entity;

import java.io.Serializable;

/**
 * @des: 订单优惠规则项
 */

public class OrderRuleInfo implements Serializable {
    private String ruleId;
    private String ruleType;
    private String ruleName;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }
}

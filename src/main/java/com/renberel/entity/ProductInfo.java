/*
 * Pairs an int code with a list of UnitInfo items; code starts at 0 and the list at null until
 * set.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 商品列表 外部类
 */

public class ProductInfo {
    private int code;
    private List<UnitInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<UnitInfo> getData() {
        return data;
    }

    public void setData(List<UnitInfo> data) {
        this.data = data;
    }
}

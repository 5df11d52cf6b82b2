/*
 * Pairs an int code with a list of HotProductListInfo items; code defaults to 0 and data to null
 * until their setters are called.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 热销商品 外部类
 */

public class HotProductInfo {
    private int code;
    private List<HotProductListInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<HotProductListInfo> getData() {
        return data;
    }

    public void setData(List<HotProductListInfo> data) {
        this.data = data;
    }
}

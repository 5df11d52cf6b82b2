/*
 * Holds a numeric code and the ads as a list of lists, so each entry is reached by an outer index
 * and then an inner index.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 首页广告 外部类
 */

public class AdverInfo {
    private int code;
    private List<List<AdverListInfo>> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<List<AdverListInfo>> getData() {
        return data;
    }

    public void setData(List<List<AdverListInfo>> data) {
        this.data = data;
    }
}

/*
 * Pairs an int code with a list of PorductCListInfo category items; both start at 0 and null until
 * their setters run.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 商品分类 外部类
 */

public class PorductCInfo {
    private int code;
    private List<PorductCListInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<PorductCListInfo> getData() {
        return data;
    }

    public void setData(List<PorductCListInfo> data) {
        this.data = data;
    }
}

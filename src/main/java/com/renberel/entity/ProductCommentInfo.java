/*
 * Pairs an int code with a list of ProductCommentListInfo entries; both are plain storage and
 * start at 0 and null.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 商品评价 外部类
 */

public class ProductCommentInfo {
    private int code;
    private List<ProductCommentListInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<ProductCommentListInfo> getData() {
        return data;
    }

    public void setData(List<ProductCommentListInfo> data) {
        this.data = data;
    }
}

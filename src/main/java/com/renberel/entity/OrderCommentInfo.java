/*
 * Pairs an int code with a list of OrderCommentListInfo items; both are plain storage, starting at
 * 0 and null.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 订单评价 外部类
 */

public class OrderCommentInfo {
    private int code;
    private List<OrderCommentListInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<OrderCommentListInfo> getData() {
        return data;
    }

    public void setData(List<OrderCommentListInfo> data) {
        this.data = data;
    }
}

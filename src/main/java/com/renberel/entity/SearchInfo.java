/*
 * Holds a search response: an integer status code and the list of result items, each read and set
 * through a plain getter and setter.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 搜索结果 外部类
 */

public class SearchInfo {
    private int code;
    private List<SearchListInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<SearchListInfo> getData() {
        return data;
    }

    public void setData(List<SearchListInfo> data) {
        this.data = data;
    }
}

/*
 * Pairs an int code with a list of IssueListInfo items; both fields are plain storage and start as
 * 0 and null.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 常见问题/系统消息 外部类
 */

public class IssueInfo {
    private int code;
    private List<IssueListInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<IssueListInfo> getData() {
        return data;
    }

    public void setData(List<IssueListInfo> data) {
        this.data = data;
    }
}

/*
 * Wraps a GetCommunityCountInfo payload together with an int code; both are read and written
 * through plain accessors without validation.
 */
package com.renberel.entity;

/**
 * @des: 支持小区外部平行类
 */

public class GetCommunityInfo {
    private int code;
    private GetCommunityCountInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public GetCommunityCountInfo getData() {
        return data;
    }

    public void setData(GetCommunityCountInfo data) {
        this.data = data;
    }
}

/*
 * Holds a numeric code and the list of address entries returned with it; the list stays null until
 * it is set.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 地址列表 外部类
 */

public class AddressInfo {
    private int code;
    private List<AddressListInfo> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<AddressListInfo> getData() {
        return data;
    }

    public void setData(List<AddressListInfo> data) {
        this.data = data;
    }
}

/*
 * Wraps a ParseOrderInfo payload with an int status code; the setters store values as given, a
 * null payload included.
 */
package com.renberel.entity;

/**
 * @des:订单检验信息外部类
 */

public class ParseOrderCodeInfo {
    private int code;
    private ParseOrderInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ParseOrderInfo getData() {
        return data;
    }

    public void setData(ParseOrderInfo data) {
        this.data = data;
    }
}

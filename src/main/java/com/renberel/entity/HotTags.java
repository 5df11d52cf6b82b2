/*
 * Stores a search-history tag, its text and a Date, as a LitePal DataSupport model so instances
 * can be saved to and read from the local database.
 */
package com.renberel.entity;

import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * @des: 搜索历史标签 适用于数据库存储
 */

public class HotTags extends DataSupport {
    private String text;
    private Date time;

    public HotTags() {

    }

    /**
     * Leaves time null, so it must be set separately before it can be relied on.
     */
    public HotTags(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}

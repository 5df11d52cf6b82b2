/*
 * Holds a title, content text and a selection flag for one item.
 */
package com.renberel.entity;

/**
 * @des: 常见问题/系统消息项
 */

public class IssueListInfo {
    private String title;
    private String content;
    /**
     * Starts false; it is read through isChoose() and written through setIsChoose, whose names
     * differ.
     */
    private boolean isChoose;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}

/*
 * Holds one product comment with the user name, comment time, content and score, all as strings
 * with plain accessors.
 */
package com.renberel.entity;

/**
 * @des: 商品评价项
 */

public class ProductCommentListInfo {
    private String userName;
    private String commentTime;
    private String content;
    /**
     * The score is text; nothing here checks that it is numeric or within any range.
     */
    private String score;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}

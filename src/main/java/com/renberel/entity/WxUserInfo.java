/*
 * Holds a nickname and a head image URL string, both set and read as plain properties.
 */
package com.renberel.entity;

/**
 * @des: 微信用户资料
 */

public class WxUserInfo {
    private String nickname;
    private String headimgurl;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}

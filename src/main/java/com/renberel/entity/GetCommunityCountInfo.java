/*
 * Pairs a total, kept as a string, with a list of GetCommunityListInfo entries. The two are set
 * independently, so nothing here keeps total equal to the list's size.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 小区列表 内部类
 */

public class GetCommunityCountInfo {
    private String total;
    private List<GetCommunityListInfo> communities;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<GetCommunityListInfo> getCommunities() {
        return communities;
    }

    public void setCommunities(List<GetCommunityListInfo> communities) {
        this.communities = communities;
    }
}

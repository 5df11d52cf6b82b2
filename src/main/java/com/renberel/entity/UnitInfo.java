/*
 * Groups a category id and name with that category's list of item entries and a boolean selection
 * flag, each read and set through accessors.
 */
package com.renberel.entity;

import java.util.List;

/**
 * @des: 商品分类分组
 */

public class UnitInfo {
    private String categoryId;
    private String categoryName;
    private List<UnitListInfo> data;
    /**
     * Defaults to false. The flag is independent of the items in data.
     */
    private boolean isChoose;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<UnitListInfo> getData() {
        return data;
    }

    public void setData(List<UnitListInfo> data) {
        this.data = data;
    }

    public boolean isChoose() {
        return isChoose;
    }

    /**
     * The setter is named setIsChoose, while the getter is isChoose().
     */
    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }
}

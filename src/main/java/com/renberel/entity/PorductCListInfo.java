/*
 * Holds one product category as an id, a name and an array of image URLs.
 */
package com.renberel.entity;

/**
 * @des: 商品分类项
 */

public class PorductCListInfo {
    private String categoryId;
    private String categoryName;
    /**
     * getImageUrls returns this array itself, not a copy, and it is null until set.
     */
    private String[] imageUrls;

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

    public String[] getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }
}

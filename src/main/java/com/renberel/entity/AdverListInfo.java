/*
 * Holds one ad entry: its type, link, product id and image URLs, stored as given with plain
 * getters and setters.
 */
package com.renberel.entity;

/**
 * @des: 广告项
 */

public class AdverListInfo {
    private String type;
    private String url;
    private String productId;
    /**
     * An unset array stays null, and the getter returns the stored array itself, not a copy.
     */
    private String[] imagesUrls;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String[] getImagesUrls() {
        return imagesUrls;
    }

    public void setImagesUrls(String[] imagesUrls) {
        this.imagesUrls = imagesUrls;
    }
}

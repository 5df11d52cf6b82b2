/*
 * Holds one product scale entry: the product id it belongs to, the scale text and its unit, all as
 * strings with plain accessors. It is Serializable, so it can go through serialization inside
 * DetailInfo's scale list.
 */
package com.renberel.entity;

import java.io.Serializable;

/**
 * @des: 商品规格项
 */

public class DetailScaleInfo implements Serializable {
    private String productId;
    private String scale;
    private String unit;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}

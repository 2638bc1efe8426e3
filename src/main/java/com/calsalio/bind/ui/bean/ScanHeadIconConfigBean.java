/*
 * Immutable, serializable pair of a product line and a category-entry flag, handed to the
 * device-type page to choose its header scan entries. Both values are fixed at construction, and a
 * null product line is kept as given.
 */
package com.calsalio.bind.ui.bean;

import java.io.Serializable;

/**
 * 设备类型页头部扫描入口的图标配置：产品线决定二维码/蓝牙/类目三个入口的图标，
 * supportCategory 决定是否显示类目入口
 */
public class ScanHeadIconConfigBean implements Serializable {

    public enum ProductLine {
        HEALTHY, SLEEP, BEAUTY, APPLIANCES
    }

    private ProductLine productLine;
    private boolean supportCategory;

    public ScanHeadIconConfigBean(ProductLine productLine, boolean supportCategory) {
        this.productLine = productLine;
        this.supportCategory = supportCategory;
    }

    public ProductLine getProductLine() {
        return productLine;
    }

    public boolean isSupportCategory() {
        return supportCategory;
    }
}

/*
 * Holds one product that a feedback can be filed under: id, name, icon and a checked flag, each
 * with a plain getter and setter.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 反馈所属设备（产品）
 */
public class BelongToDeviceBean implements Serializable {
    private int productId;
    private String name;
    private String icon;
    /**
     * Defaults to false and changes only through setChecked; nothing here ties it to the product
     * fields.
     */
    private boolean checked;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

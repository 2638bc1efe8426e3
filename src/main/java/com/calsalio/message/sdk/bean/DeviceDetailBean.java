/*
 * Product details with no setters, so the values come only from deserialization into the private
 * fields.
 */
package com.calsalio.message.sdk.bean;

import java.io.Serializable;

/**
 * 邀请消息里设备的产品信息
 */
public class DeviceDetailBean implements Serializable {
    private String productName;
    private String productIcon;

    public String getProductName() {
        return productName;
    }

    public String getProductIcon() {
        return productIcon;
    }
}

/*
 * Version record of a device's H5 plugin package. Every field except productId is read-only and
 * filled by deserialization; productId also has a setter, so a caller can stamp the record with
 * the product it was fetched for.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * 设备H5插件包版本：版本号、下载地址、更新说明
 */
public class H5DevicePlugBean implements Serializable {
    private String productId;
    private String mainVersion;
    private String url;
    private String releaseNote;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getReleaseNote() {
        return releaseNote;
    }
}

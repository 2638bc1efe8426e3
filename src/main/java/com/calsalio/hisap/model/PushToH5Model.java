/*
 * Holds a device's state for sending to an H5 page: id, name, product id and three int status
 * fields.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 推给 H5 页面的设备状态
 */
public class PushToH5Model implements Serializable {
    private String deviceId;
    private String deviceName;
    private int productId;
    /**
     * online and networkavailable have setters but no getters, unlike onlineStatus, so code here
     * can only write those two values.
     */
    private int online;
    private int onlineStatus;
    private int networkavailable;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setNetworkavailable(int networkavailable) {
        this.networkavailable = networkavailable;
    }
}

/*
 * Read-only holder for a router (gateway) device created in the cloud: its product, type and
 * subtype IDs and its MAC address. Nothing in this class sets them.
 */
package com.calsalio.bind.logic.bean;

import java.io.Serializable;

/**
 * 云端创建的路由器（网关）设备
 */
public class RouterBean implements Serializable {

    private int productId;
    private int deviceTypeId;
    private int deviceSubtypeId;
    private String deviceMacAddr;

    public int getProductId() {
        return productId;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public int getDeviceSubtypeId() {
        return deviceSubtypeId;
    }

    public String getDeviceMacAddr() {
        return deviceMacAddr;
    }
}

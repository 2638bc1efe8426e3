/*
 * Pairs a group type code with its device list, one object per section of devices.
 */
package com.calsalio.hisap.model;

import com.calsalio.basic.model.DeviceBean;
import java.io.Serializable;
import java.util.List;

/**
 * 设备分组：type 1 常用设备，2 我的设备
 */
public class DeviceListBean implements Serializable {
    private int type;
    private List<DeviceBean> deviceList;

    public DeviceListBean() {
    }

    /**
     * Keeps the given list reference, not a copy, so later changes to that list show through
     * getDeviceList; null is stored as is.
     */
    public DeviceListBean(int type, List<DeviceBean> deviceList) {
        this.type = type;
        this.deviceList = deviceList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<DeviceBean> deviceList) {
        this.deviceList = deviceList;
    }
}

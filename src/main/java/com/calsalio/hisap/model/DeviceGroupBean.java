/*
 * Holds two device lists, commonly used and all devices; only deviceList can be replaced, and the
 * getters return the stored lists themselves.
 */
package com.calsalio.hisap.model;

import com.calsalio.basic.model.DeviceBean;
import java.io.Serializable;
import java.util.List;

/**
 * 设备列表：常用设备与全部设备
 */
public class DeviceGroupBean implements Serializable {
    private List<DeviceBean> commonlyUsedList;
    private List<DeviceBean> deviceList;

    public List<DeviceBean> getCommonlyUsedList() {
        return commonlyUsedList;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<DeviceBean> deviceList) {
        this.deviceList = deviceList;
    }
}

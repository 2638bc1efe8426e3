/*
 * Three BLE connection states, with no stored codes, unlike DeviceStatusEnum.
 */
package com.calsalio.device.logic.control.manager;

/**
 * 蓝牙设备连接状态
 */
public enum BleStatusEnum {
    ONLINE,
    OFFLINE,
    RECONNECT
}

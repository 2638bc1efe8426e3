/*
 * Module kinds of a device, each paired with its int type code.
 */
package com.calsalio.device.logic.bean;

/**
 * 设备模组类型，type与DeviceBean.moduleType同值
 */
public enum ModuleType {
    WIFI(1),
    BLE(2);

    private final int type;

    ModuleType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

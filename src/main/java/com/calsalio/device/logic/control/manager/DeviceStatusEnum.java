/*
 * Online states with int codes 1 to 3; UDP_ONLINE adds code 3 beyond the two server codes.
 */
package com.calsalio.device.logic.control.manager;

/**
 * 设备在线状态，status与DeviceBean.onlineStatus同值（1在线，2离线）
 */
public enum DeviceStatusEnum {
    SERVER_ONLINE(1),
    OFFLINE(2),
    UDP_ONLINE(3);

    private final int status;

    DeviceStatusEnum(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}

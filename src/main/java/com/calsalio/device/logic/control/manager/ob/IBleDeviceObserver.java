/*
 * An observer names its device through getTargetDeviceMacAddress, then gets online changes,
 * reconnects, readiness, typed data with its json, errors and power.
 */
package com.calsalio.device.logic.control.manager.ob;

/**
 * 蓝牙设备观察者，按mac地址接收数据、连接状态、错误和电量
 */
public interface IBleDeviceObserver {
    void onDeviceOnlineListener(boolean isOnline, String mac);

    void onDeviceReconnect(String mac);

    void onDeviceReady(String mac);

    void onReceive(int type, byte[] data, String json);

    void onDeviceError(String error);

    void onPower(int power);

    String getTargetDeviceMacAddress();
}

/*
 * Separate callbacks per data kind, each given the raw bytes and their json;
 * getTargetDeviceMacAddress names the watched device.
 */
package com.calsalio.device.logic.control.manager.ob;

/**
 * WiFi设备数据观察者，按mac地址接收小循环数据和上下线
 */
public interface IDeviceObserver {
    void onConfigReceive(byte[] data, String json);

    void onRunReceive(byte[] data, String json);

    void onErrorReceive(byte[] data, String json);

    void onDeviceOnlineListener(boolean isOnline, String mac);

    String getTargetDeviceMacAddress();
}

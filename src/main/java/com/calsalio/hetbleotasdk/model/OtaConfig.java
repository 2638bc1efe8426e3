/*
 * Parameters for one OTA upgrade: the Bluetooth device and the path of the firmware file.
 */
package com.calsalio.hetbleotasdk.model;

import android.bluetooth.BluetoothDevice;

/**
 * 一次空中升级的参数：要升级的设备和固件文件路径
 */
public class OtaConfig {
    private BluetoothDevice otaDevice;
    private String filePath;

    public BluetoothDevice getOtaDevice() {
        return otaDevice;
    }

    /**
     * Setters return this so a config can be built in one chained expression.
     */
    public OtaConfig setOtaDevice(BluetoothDevice otaDevice) {
        this.otaDevice = otaDevice;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public OtaConfig setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }
}

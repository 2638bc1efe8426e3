/*
 * Holds the MCU and Bluetooth version strings of a device together with the DeviceProductBean
 * passed to the constructor. Both versions stay null until their setters run, and toString joins
 * them into one text for logging.
 */
package com.calsalio.bind.logic.api.bind.modules.ble.model;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;

public class BleVersion {

    private String mcuVersion;
    private String bluetoothVersion;
    private DeviceProductBean deviceProduct;

    /**
     * The product reference is stored as given, so passing null makes getDeviceProduct() return
     * null.
     */
    public BleVersion(DeviceProductBean deviceProduct) {
        this.deviceProduct = deviceProduct;
    }


    public DeviceProductBean getDeviceProduct() {
        return deviceProduct;
    }

    public void setDeviceProduct(DeviceProductBean deviceProduct) {
        this.deviceProduct = deviceProduct;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getBluetoothVersion() {
        return bluetoothVersion;
    }

    public void setBluetoothVersion(String bluetoothVersion) {
        this.bluetoothVersion = bluetoothVersion;
    }

    @Override
    public String toString() {
        return "mcuVersion:"+mcuVersion+"--bluetoothVersion"+bluetoothVersion;
    }
}

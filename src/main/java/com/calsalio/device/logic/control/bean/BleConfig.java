/*
 * Holds the settings for one Bluetooth device session: the device bean, the MAC, the type codes,
 * the retry and timing values, and the callbacks and data converter that the connection layer
 * uses. checkValidity gates its use and needs both mac and deviceBean to be set. clone gives a
 * shallow copy, so copies share the callbacks, the converter, the device bean and the bluetooth
 * device.
 */
package com.calsalio.device.logic.control.bean;

import android.support.annotation.NonNull;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;
import com.calsalio.device.logic.control.callback.IDataConverter;
import com.calsalio.log.Logc;

public class BleConfig implements Cloneable {

    private IConnectCallback connectCallback;
    private DeviceBean deviceBean;
    private BaseBluetoothDevice baseBluetoothDevice;
    /**
     * Narrow codes that are written into every encoded and decoded packet header; callers who fill
     * them from wider ids keep only the low 16 or 8 bits.
     */
    private short deviceType;
    private byte deviceSubType;
    /**
     * These stay zero until set; maxReconnect becomes the device's retry count, and operationTime,
     * when above zero, becomes each command's timeout.
     */
    private int maxReconnect = 0;
    private int dataVersion = 0;
    private int connectTimeOut = 0;
    private int operationTime = 0;

    @NonNull
    private String mac;

    private IConnectStatusCallback connectStatusCallback;

    /**
     * Turns reply bytes into JSON when the protocol manager is not initialized.
     */
    private IDataConverter dataConverter;

    public int getMaxReconnect() {
        return maxReconnect;
    }

    public void setMaxReconnect(int maxReconnect) {
        this.maxReconnect = maxReconnect;
    }

    public void setConnectStatusCallback(IConnectStatusCallback connectStatusCallback) {
        this.connectStatusCallback = connectStatusCallback;
    }

    public IConnectStatusCallback getConnectStatusCallback() {
        return connectStatusCallback;
    }

    /**
     * True only when mac and deviceBean are both non-null; no other field is checked, so zero
     * timeouts or missing callbacks still pass.
     */
    public boolean checkValidity() {

        if (mac == null || deviceBean == null) {
            return false;
        }
        return true;
    }

    @NonNull
    public String getMac() {
        return mac;
    }

    public void setMac(@NonNull String mac) {
        this.mac = mac;
    }


    public IConnectCallback getConnectCallback() {
        return connectCallback;
    }

    public void setConnectCallback(IConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    public BaseBluetoothDevice getBaseBluetoothDevice() {
        return baseBluetoothDevice;
    }

    public void setBaseBluetoothDevice(BaseBluetoothDevice baseBluetoothDevice) {
        this.baseBluetoothDevice = baseBluetoothDevice;
    }


    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    /**
     * Zero and negative values are ignored and the previous value is kept, so once the timeout is
     * positive it cannot be set back to 0 here.
     */
    public void setConnectTimeOut(int connectTimeOut) {
        if (connectTimeOut > 0) {
            this.connectTimeOut = connectTimeOut;
        }
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceModel) {
        this.deviceBean = deviceModel;
    }

    public IDataConverter getDataConverter() {
        return dataConverter;
    }

    public void setDataConverter(IDataConverter dataConverter) {
        this.dataConverter = dataConverter;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }


    public short getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(short deviceType) {
        this.deviceType = deviceType;
    }

    public byte getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(byte deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public int getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(int operationTime) {
        this.operationTime = operationTime;
    }

    @Override
    public BleConfig clone() {
        BleConfig o = null;
        try {
            o = (BleConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            Logc.e("BleConfig  clone fail");
            e.printStackTrace();
        }
        return o;
    }
}

/*
 * Keeps one scan sighting in final fields.
 */
package com.calsalio.bluetoothbase.model;

import android.bluetooth.BluetoothDevice;

/**
 * One device seen by a scan, with its signal strength and advertising record.
 */
public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final int rssi;
    /**
     * The constructor stores the caller's array reference, and getScanRecord returns that same
     * array, so a change made through either is seen by both.
     */
    private final byte[] scanRecord;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * getAddress and getName ask the wrapped BluetoothDevice on every call, so a null device
     * throws NullPointerException here.
     */
    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}

package com.calsalio.bluetoothbase.callback.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.calsalio.bluetoothbase.model.BluetoothLeDevice;

/**
 * Callback of a scan that ViseBluetooth stops after its scan timeout: each device found, then
 * scanTimeout once the period is over. onScanResult tells when the scan could not start.
 */
public abstract class PeriodScanCallback implements BluetoothAdapter.LeScanCallback {

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        onDeviceFound(new BluetoothLeDevice(device, rssi, scanRecord));
    }

    public abstract void scanTimeout();

    public abstract void onDeviceFound(BluetoothLeDevice device);

    public abstract void onScanResult(String result);
}

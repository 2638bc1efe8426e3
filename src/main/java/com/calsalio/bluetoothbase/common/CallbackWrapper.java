/*
 * Holds one registered callback with the characteristic or descriptor and the DataType it listens
 * for. Each setter returns the same wrapper, so a registration can be built in one chained
 * expression.
 */
package com.calsalio.bluetoothbase.common;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.calsalio.bluetoothbase.callback.IBleCallback;

/**
 * A callback registered with ViseBluetooth for the events of one characteristic (or descriptor)
 * and one DataType.
 */
public class CallbackWrapper {
    /**
     * The raw IBleCallback type means the data handed to onSuccess is not checked against any type
     * parameter.
     */
    private IBleCallback callback;
    private BluetoothGattCharacteristic characteristic;
    /**
     * This stays null until setDescriptor is called, so a characteristic-only registration leaves
     * it unset.
     */
    private BluetoothGattDescriptor descriptor;
    private DataType dataType;

    public IBleCallback getCallback() {
        return callback;
    }

    public CallbackWrapper setCallback(IBleCallback callback) {
        this.callback = callback;
        return this;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public CallbackWrapper setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
        return this;
    }

    public BluetoothGattDescriptor getDescriptor() {
        return descriptor;
    }

    public CallbackWrapper setDescriptor(BluetoothGattDescriptor descriptor) {
        this.descriptor = descriptor;
        return this;
    }

    public DataType getDataType() {
        return dataType;
    }

    public CallbackWrapper setDataType(DataType dataType) {
        this.dataType = dataType;
        return this;
    }
}

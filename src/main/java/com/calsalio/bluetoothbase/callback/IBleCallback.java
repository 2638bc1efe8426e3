package com.calsalio.bluetoothbase.callback;

import com.calsalio.bluetoothbase.exception.BleException;

/**
 * Result of one BLE operation: the data it gave (characteristic value, descriptor value or the
 * characteristic itself, by operation) or the reason it failed.
 */
public interface IBleCallback<T> {
    void onSuccess(T data, int type);

    void onFailure(BleException exception);
}

package com.calsalio.bluetoothoperate.listener;

/**
 * Data the device sent on its own, by type.
 */
public interface IReceiveCallback<T> {
    void onReceive(T data, int type);

    void onReceiveFail(String error, int type);
}

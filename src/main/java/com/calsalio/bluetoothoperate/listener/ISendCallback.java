package com.calsalio.bluetoothoperate.listener;

/**
 * Answer to a command sent to the device.
 */
public interface ISendCallback<T> {
    void onSendSuccess(T data, int type);

    void onSendFail(String error, int type);
}

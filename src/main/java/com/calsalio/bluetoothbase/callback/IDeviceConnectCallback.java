package com.calsalio.bluetoothbase.callback;

/**
 * Connect callback that also hears about refused permissions, reconnects and the device being
 * ready for commands.
 */
public interface IDeviceConnectCallback extends IConnectCallback {
    void onDenied(String description);

    void onReconnect(String address);

    void onReady();
}

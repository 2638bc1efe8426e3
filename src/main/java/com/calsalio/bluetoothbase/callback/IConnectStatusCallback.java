package com.calsalio.bluetoothbase.callback;

/**
 * Receives each connection status change as a ConnectState code.
 */
public interface IConnectStatusCallback {
    void onStatusChanged(int code);
}

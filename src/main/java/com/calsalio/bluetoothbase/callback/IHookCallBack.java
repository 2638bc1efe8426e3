package com.calsalio.bluetoothbase.callback;

/**
 * Listener for the raw traffic HookManager passes on.
 */
public interface IHookCallBack {
    void onReceive(byte[] data);

    void onSend(byte[] data);

    void onResponse(byte[] response);
}

package com.calsalio.bluetoothbase.common;

/**
 * Connection state of a device.
 */
public enum State {
    DISCONNECT,
    CONNECT_PROCESS,
    CONNECT_SUCCESS
}

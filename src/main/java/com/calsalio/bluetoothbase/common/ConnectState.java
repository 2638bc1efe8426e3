/*
 * Maps each connection status to the fixed int code passed to IConnectStatusCallback, from 0 for
 * UNCONNECTED up to 4 for CONNECT_FAILURE.
 */
package com.calsalio.bluetoothbase.common;

/**
 * Status reported through IConnectStatusCallback, by code.
 */
public enum ConnectState {
    UNCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    READY(3),
    CONNECT_FAILURE(4);

    private final int code;

    ConnectState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

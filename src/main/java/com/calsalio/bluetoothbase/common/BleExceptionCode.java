package com.calsalio.bluetoothbase.common;

/**
 * Kind of a BleException.
 */
public enum BleExceptionCode {
    INITIATED_ERR,
    TIMEOUT,
    OTHER_ERR
}

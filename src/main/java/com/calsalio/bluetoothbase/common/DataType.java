package com.calsalio.bluetoothbase.common;

/**
 * Which gatt event a CallbackWrapper takes: IN for notifications and indications, OUT for
 * characteristic and descriptor writes, READ for characteristic reads.
 */
public enum DataType {
    IN,
    OUT,
    READ
}

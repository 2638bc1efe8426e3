package com.calsalio.bluetoothbase.callback.parser;

/**
 * Turns a command into the bytes to send, and received bytes into a command.
 */
public interface Parser {
    byte[] pack(Object data);

    Object unpack(byte[] bytes);
}

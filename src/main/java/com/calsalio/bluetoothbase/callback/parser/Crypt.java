package com.calsalio.bluetoothbase.callback.parser;

/**
 * Encrypts an outgoing frame into a new array and decrypts an incoming frame in place.
 */
public interface Crypt {
    byte[] encrypt(byte[] data);

    void decrypt(byte[] data);
}

package com.calsalio.bluetoothoperate.utils;

/**
 * One-byte check of the 0x3A frames: CRC-8 with polynomial x^8 + x^2 + x + 1 (0x07), starting
 * from 0, most significant bit first.
 */
public class CRCUtil {
    private static final int POLYNOMIAL = 0x07;

    public static byte calculateCrc(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ POLYNOMIAL) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }
}

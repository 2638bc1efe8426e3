package com.calsalio.xml.protocol.coder.utils;

/**
 * 数值与字节的转换，高位在前
 */
public class BinaryConvertUtils {

    /**
     * 取 value 的低 length 个字节，高位在前：intToBytes(260, 2) 为 {0x01, 0x04}
     */
    public static byte[] intToBytes(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    /**
     * 从 offset 起 length 个字节（不超过 4）按无符号数读出，高位在前
     */
    public static long bytesToLong(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = offset; i < offset + length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }
}

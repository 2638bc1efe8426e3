/*
 * Converts between byte arrays and uppercase hex text; ProtocolManager uses it for hex fields and
 * command keys.
 */
package com.calsalio.xml.protocol.coder.utils;

/**
 * 字节与十六进制字符串的转换
 */
public class StringUtil {

    /**
     * 每个字节两位大写十六进制：{0x01, 0x04} 为 "0104"
     */
    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking first keeps a negative byte to two digits: byte -1 gives "FF".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * bytesToString 的逆转换；不是偶数位十六进制时抛 NumberFormatException
     */
    public static byte[] stringToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new NumberFormatException("odd hex length: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair is parsed as hex and narrowed, so "FF" becomes byte -1; a non-hex pair
            // such as "G0" throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}

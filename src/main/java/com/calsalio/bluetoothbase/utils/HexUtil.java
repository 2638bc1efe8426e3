/*
 * Converts between byte arrays and hex text. encodeHexStr writes two table digits for each byte,
 * and decodeHex reads digit pairs back into bytes, checking each digit with toDigit.
 */
package com.calsalio.bluetoothbase.utils;

/**
 * Bytes to and from hex text, two lower-case digits a byte.
 */
public class HexUtil {
    private static final char[] DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String encodeHexStr(byte[] data) {
        // A null input gives an empty string instead of an exception.
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0, j = 0; i < data.length; i++) {
            // Bytes are signed, so the shifted value is masked. For 0xA5 (-91), -91 >> 4 is -6,
            // and -6 & 0x0F is 10, which gives 'a'; -91 & 0x0F is 5, so the output is "a5".
            out[j++] = DIGITS[(data[i] >> 4) & 0x0F];
            out[j++] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * Throws IllegalArgumentException on an odd count of digits or a character that is no hex
     * digit.
     */
    public static byte[] decodeHex(char[] data) {
        if ((data.length & 0x01) != 0) {
            throw new IllegalArgumentException("Odd number of characters.");
        }
        byte[] out = new byte[data.length / 2];
        // j moves two places per output byte inside the toDigit calls, while i moves one.
        for (int i = 0, j = 0; j < data.length; i++) {
            int high = toDigit(data[j], j++);
            int low = toDigit(data[j], j++);
            out[i] = (byte) (((high << 4) | low) & 0xFF);
        }
        return out;
    }

    private static int toDigit(char ch, int index) {
        // Character.digit also accepts upper-case digits, so "A5" decodes the same as "a5".
        int digit = Character.digit(ch, 16);
        if (digit == -1) {
            throw new IllegalArgumentException("Illegal hexadecimal character " + ch + " at index " + index);
        }
        return digit;
    }
}

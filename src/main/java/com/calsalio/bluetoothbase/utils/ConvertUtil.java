package com.calsalio.bluetoothbase.utils;

import java.nio.ByteBuffer;

/**
 * Multi-byte reads through ByteBuffer default to big-endian, with the most significant byte first.
 */
public class ConvertUtil {

    /**
     * 方法描述：判断数据是否以指定的数据开头
     *
     * @param value    剩余数据
     * @param testCode 标识的开头数据
     * @return true 是 false 否
     */
    public static boolean startsWith(byte[] value, byte[] testCode) {
        // noting to match
        if (value.length < testCode.length)
            return false;

        // test starts with blocks sequence
        for (int i = 0; i < testCode.length; i++) {
            if (value[i] != testCode[i])
                return false;
        }
        // An empty testCode always matches.
        return true;
    }

    /**
     * 转为int
     *
     * @param buffer buffer
     * @return 转为int
     */
    public static int bytesToUnsignedShort(byte[] buffer) {
        // 由高位到低位

        return bytesToInt(new byte[]{0x00, 0x00, buffer[0], buffer[1]});
    }

    /**
     * Extract unsigned integer.
     *
     * @param b Byte.
     * @return unsigned value of the byte
     */
    public static int toUnsignedInt(final byte b) {
        // Removes sign extension, e.g. (byte) 0xF0 is -16 but becomes 240.
        return b & 0xff;

    }

    /**
     * 转为int
     *
     * @param bytes bytes
     * @return 转为int
     */
    public static int bytesToInt(byte[] bytes) {
        // Reads only the first 4 bytes, so {0,0,1,2} gives 258. Fewer than 4 bytes throws
        // BufferUnderflowException, and extra bytes are ignored.
        return ByteBuffer.wrap(bytes).getInt();
    }

    /**
     * bytes 转为 long
     *
     * @param bytes bytes
     * @return 返回 long
     */
    public static long bytesToLong(byte[] bytes) {
        // Needs at least 8 bytes; anything after the eighth is ignored.
        return ByteBuffer.wrap(bytes).getLong();
    }

    /**
     * Reverses in place. The middle element of an odd-length array stays where it is.
     */
    public static void reverseBytes(byte[] array) {
        byte tmp;
        int len = array.length;
        for (int i = 0; i < len / 2; i++) {
            tmp = array[i];
            array[i] = array[len - 1 - i];
            array[len - 1 - i] = tmp;
        }
    }

    /**
     * 将int值按高位在前转换成n字节的byte数组
     *
     * @param value 数值
     * @param n     字节数
     * @return byte数组
     */
    public static byte[] intToBytesBigEndian(int value, int n) {
        //4: 4*8 = 32bit
        byte[] src = new byte[n];
        for (int i = 0; i < n; i++) {
            // Only the low n bytes are kept, e.g. 0x12345 with n=2 gives {0x23, 0x45}.
            src[i] = (byte) ((value >> (((n - i - 1) * 8)) & 0xFF));
        }
        return src;
    }

    public static byte[] intToBytesLittleEndian(int value, int n) {
        byte[] des = new byte[n];
        for (int i = 0; i < n; i++) {
            // Low byte first, e.g. 258 with n=2 gives {0x02, 0x01}.
            des[i] = (byte) ((value >> (i * 8)) & 0xff);
        }
        return des;
    }

    /**
     * 方法描述：将一个byte数组高位在前的转化为int
     *
     * @param src byte数组
     * @return int值，数组为空时返回0
     */
    public static int bytesToIntBigEndian(byte[] src) {
        int value = 0;
        if (src == null || src.length == 0) {
            return value;
        }
        for (int i = 0; i < src.length; i++) {
            int shift = (src.length - i - 1) * 8;
            // Bytes are treated as unsigned, e.g. {0x01, 0x02} gives 258 and {0xFF} gives 255.
            value += (src[i] & 0xFF) << shift;
        }
        return value;
    }

    /**
     * 方法描述：将一个byte数组低位在前的转化为int
     *
     * @param src byte数组
     * @return int值，数组为空时返回0
     */
    public static int bytesToIntLittleEndian(byte[] src) {
        int value = 0;
        if (src == null || src.length == 0) {
            return value;
        }
        for (int i = 0; i < src.length; i++) {
            int shift = i * 8;
            // Mirror of the big-endian version: {0x02, 0x01} gives 258.
            value += (src[i] & 0xFF) << shift;
        }
        return value;
    }

    /**
     * 方法描述：将字符串每个字符的编码转为hex并组合成字符串
     *
     * @param src 字符串
     * @return hex字符串
     */
    public static String stringToHex(String src) {
        char[] charSet = src.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (char c : charSet) {
            // Digits are not padded, so 'A' gives "41" but '\n' gives only "a". hexToString can
            // only reverse output made of chars from 0x10 to 0xFF.
            sb.append(Integer.toHexString(c));
        }
        return sb.toString();
    }

    /**
     * 方法描述：将hex转为ASCII码组合成字符串
     *
     * @param src hex字符串
     * @return 字符串
     */
    public static String hexToString(String src) {
        StringBuilder sb = new StringBuilder();
        // Reads two hex digits at a time, so "4142" gives "AB". An odd trailing digit is ignored,
        // and a non-hex pair throws NumberFormatException.
        for (int i = 0; i < src.length() - 1; i += 2) {
            sb.append((char) (Integer.parseInt(
                    src.substring(i, i + 2), 16)));
        }
        return sb.toString();
    }


}

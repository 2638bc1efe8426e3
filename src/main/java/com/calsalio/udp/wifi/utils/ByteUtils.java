package com.calsalio.udp.wifi.utils;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Byte helpers for the UDP packets: hex text, MAC text, port bytes and sequence ids.
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    // sequence numbers start at a random point and count up
    private static final AtomicInteger seq = new AtomicInteger(new Random().nextInt());

    private static final AtomicInteger ids = new AtomicInteger();

    /**
     * Upper-case hex with no separators, e.g. {0x1a, 0x02} gives "1A02". Null gives "".
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Hex bytes separated by spaces, e.g. "1A 02", for logs. Null gives "".
     */
    public static String toHexDump(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(data[i] >> 4) & 0x0f]).append(HEX[data[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * The first six bytes as a MAC in the app's form: 12 upper-case hex digits, no colons.
     */
    public static String toMacAddress(byte[] mac) {
        StringBuilder sb = new StringBuilder(12);
        for (int i = 0; i < 6; i++) {
            sb.append(HEX[(mac[i] >> 4) & 0x0f]).append(HEX[mac[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * A port as two bytes, high byte first: 8080 gives {0x1F, 0x90}.
     */
    public static byte[] toPortBytes(int port) {
        return new byte[]{(byte) (port >> 8), (byte) port};
    }

    /**
     * Time-based id for thread names and logs: the current time in ms and a running count.
     */
    public static String uniqueId() {
        return System.currentTimeMillis() + "-" + ids.incrementAndGet();
    }

    /**
     * Next packet sequence id, as 8 hex digits (the 4 bytes of the frame's sequence field).
     */
    public static String createSeqId() {
        return String.format("%08X", seq.incrementAndGet());
    }
}

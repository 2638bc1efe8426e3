/*
 * Small static helpers: decoding a hex string to bytes, and shifting a "yyyy-MM-dd HH:mm:ss" time
 * string forward by eight hours.
 */
package com.calsalio.device.logic.utils;

import android.net.ParseException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {
    public static byte[] hexString2Bytes(String hex) {
        // Each byte takes two characters, so an odd trailing character is dropped: "0AFF" gives
        // {0x0A, (byte)0xFF}, and "0A1" gives one byte. A non-hex pair throws
        // NumberFormatException.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    public static String addEightHour(String oldTime){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        Date date = null;
        try {
            // Text that does not match the pattern throws java.text.ParseException, which is
            // caught, and the input is returned unchanged.
            date = format.parse(oldTime);
            long curr = date.getTime();
            // 8 * 60 * 60 * 1000 = 28,800,000 ms fits in an int, so 23:30:00 becomes 07:30:00 on
            // the following day.
            date = new Date(curr + 8 * 60 * 60 * 1000);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return oldTime;
    }
}

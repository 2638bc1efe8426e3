/*
 * Converts between time text and milliseconds and reports the local UTC offset.
 */
package com.calsalio.hisap.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具：时区、时间文本与毫秒互转
 */
public class TimeUtils {

    /**
     * 本地时区与 UTC 相差的小时数
     */
    public static int getTimeZone() {
        // Integer division drops part hours, so an offset of +5:30 yields 5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000);
    }

    public static long stringToMillis(String time, String pattern) throws ParseException {
        // Parses in the default time zone; text whose start cannot be parsed throws
        // ParseException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 拆成 {"yyyy-MM", "dd HH:mm"}；格式不符返回 null
     */
    public static String[] splitDateTime(String dateTime) {
        if (dateTime == null || dateTime.length() < 16 || dateTime.charAt(7) != '-') {
            return null;
        }
        // Index 7 is the dash after the month; the seconds, if present, are dropped.
        return new String[]{dateTime.substring(0, 7), dateTime.substring(8, 16)};
    }
}

/*
 * Formats, parses and compares dates in the default time zone and locale. isToday and isYesterday
 * both go through daysBefore, which counts calendar days between today's midnight and the given
 * instant's midnight.
 */
package com.calsalio.hisap.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：格式化、解析与按天比较（本地时区）
 */
public class DateUtil {

    public static Date now() {
        return new Date();
    }

    public static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is built on each call because the class is not thread-safe, so
        // these static methods can be called from any thread.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatTimestamp(long timestamp, String pattern) {
        return formatDate(new Date(timestamp), pattern);
    }

    /**
     * 解析失败返回 null
     */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 把一种格式的时间文本换成另一种格式；解析失败原样返回
     */
    public static String reformatDate(String text, String fromPattern, String toPattern) {
        Date date = parseDate(text, fromPattern);
        return date == null ? text : formatDate(date, toPattern);
    }

    /**
     * 复制一个日期（null 给当前时间）
     */
    public static Date convertDate(Date date) {
        // Date is mutable, so the copy lets the caller change it without touching the original.
        return date == null ? now() : new Date(date.getTime());
    }

    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean isToday(long timestamp) {
        return daysBefore(timestamp) == 0;
    }

    public static boolean isYesterday(long timestamp) {
        return daysBefore(timestamp) == 1;
    }

    public static boolean isThisYear(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(timestamp);
        // Both years come from the same calendar, so the comparison uses the local time zone.
        return calendar.get(Calendar.YEAR) == year;
    }

    /**
     * 白天：6:00 到 18:00（不含）
     */
    public static boolean isDaytime(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }

    private static long daysBefore(long timestamp) {
        long today = startOfDay(now()).getTime();
        long day = startOfDay(new Date(timestamp)).getTime();
        // Rounding absorbs days that are 23 or 25 hours long across a daylight-saving change: 23
        // hours gives 0.96, which rounds to 1. A future timestamp gives a negative count, so it is
        // neither today nor yesterday.
        return Math.round((today - day) / (24d * 60 * 60 * 1000));
    }
}

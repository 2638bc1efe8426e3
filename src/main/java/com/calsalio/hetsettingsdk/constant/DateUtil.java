/*
 * Static helpers that format and parse with a new SimpleDateFormat in the default locale on each
 * call, so no formatter is shared between threads; convertDate makes a defensive copy of a Date.
 */
package com.calsalio.hetsettingsdk.constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：格式化与解析（本地时区）
 */
public class DateUtil {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * 解析失败返回null
     */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 复制一个日期（null给当前时间）
     */
    public static Date convertDate(Date date) {
        // Returns a new object even when the input is not null, so later changes to the result
        // leave the argument unchanged.
        return date == null ? new Date() : new Date(date.getTime());
    }
}

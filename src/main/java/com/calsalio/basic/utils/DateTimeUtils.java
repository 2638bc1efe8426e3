/*
 * Two unrelated helpers: reading the server clock from an HTTP Date header, and rewriting UTC
 * timestamps embedded in text into UTC+8.
 */
package com.calsalio.basic.utils;

import com.calsalio.basic.constact.AppGlobalHost;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络时间和时区换算
 */
public class DateTimeUtils {
    private static final Pattern DATE_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

    /**
     * 服务器时间(应答头Date)，毫秒；取不到时为null
     */
    public static Long getNetTime() {
        HttpURLConnection conn = null;
        try {
            // Blocking network call with 5-second timeouts; Android forbids it on the main thread.
            conn = (HttpURLConnection) new URL(AppGlobalHost.getHost()).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            long date = conn.getDate();
            // getDate is 0 when the Date header is missing, and that maps to null.
            return date > 0 ? date : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 把文字中的UTC时间"yyyy-MM-dd HH:mm:ss"换成北京时间，其余文字不变
     */
    public static String utc2BeiJingTime(String text) {
        if (text == null) {
            return null;
        }
        // New formatters are made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat beijing = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        beijing.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Matcher m = DATE_TIME.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            try {
                // Example: a match of 16:30:00 in UTC becomes 00:30:00 on the following day. The
                // formatted text has no $ or backslash, so appendReplacement takes it literally.
                m.appendReplacement(sb, beijing.format(utc.parse(m.group())));
            } catch (ParseException e) {
                m.appendReplacement(sb, m.group());
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }
}

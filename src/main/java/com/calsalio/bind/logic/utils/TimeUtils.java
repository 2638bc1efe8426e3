/*
 * Small formatting helpers: bytes as spaced hex, the current time as text, the default time zone's
 * current offset as a sign-hours-minutes string or as signed minutes, and the time of the APK's
 * classes.dex entry. getTimeZoneMinutes builds on getTimeZoneOffsetString; the others stand alone.
 */
package com.calsalio.bind.logic.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class TimeUtils {
	/**
	 * Each byte is masked with 0xFF so negatives print as two digits, then zero-padded and
	 * followed by a space: {0x0A, (byte) 0xFF} gives "0a ff " with a trailing space.
	 */
	public static String toHexString(byte[] b){
		StringBuffer buffer = new StringBuffer();  
        for (int i = 0; i < b.length; ++i) {
                String s = Integer.toHexString(b[i] & 0xFF);
                if (s.length() == 1) {
                        s = "0" + s;
                }
           buffer.append(s+" ");
        }
        return buffer.toString();
	}
    /**
     * Uses the default locale and time zone, and also prints the result to standard output.
     */
    public static String formatNowWithMillis() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");// 设置日期格式
        System.out.println(df.format(new Date()));// new Date()为获取当前系统时间
        return df.format(new Date());
    }

    public static String formatNowTime() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss:");// 设置日期格式
        System.out.println(df.format(new Date()));// new Date()为获取当前系统时间
        return df.format(new Date());
    }
    /**
     * 获取时区
     *
     * @return 时区-分钟
     */
    public static String getTimeZoneMinutes() {
        // Hours and minutes are both counted: "+0530" gives 5*60+30 = 330, and "-0800" gives -480.
        StringBuilder sb = new StringBuilder(getTimeZoneOffsetString());
        if (sb.charAt(0) == '+') {
            sb.deleteCharAt(0);
        }
        // A negative string such as "-0530" parses to -530, and Java's division and remainder both
        // keep the sign, giving -5*60 + -30 = -330.
        int hhmm = Integer.valueOf(sb.toString());
        return String.valueOf(hhmm / 100 * 60 + hhmm % 100);
    }

    public static String getTimeZoneOffsetString() {
        long rawOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        // Hours and minutes come from the absolute value, and the sign is added back at the end.
        // For example, 5.5 hours is 19800000 ms, which gives 5 hours with 1800000 ms left, that is
        // 30 minutes, so "530".
        long offsetAbs = Math.abs(rawOffset);
        // 小时 + 两位分钟
        String offsetStr = (int) (offsetAbs / (60 * 60 * 1000))
            + String.format(Locale.US, "%02d", (int) ((
            offsetAbs - (offsetAbs / (60 * 60 * 1000)) * (60 * 60 * 1000)) / (60 * 1000)));
        // Hours are padded to two digits. 8 hours gives "800", then "+0800"; 10 hours gives
        // "+1000"; -3 hours gives "-0300". The offset includes daylight saving.
        return rawOffset < 0 ? (offsetStr.length() < 4 ? ("-0" + offsetStr)
            : "-" + offsetStr) : (offsetStr.length() < 4 ? ("+0" + offsetStr)
            : "+" + offsetStr);
    }

    /**
     * 获取dex编译时间
     *
     * @param context
     * @return yyyy-MM-dd HH:mm:ss 格式的时间
     */
    public static String getDexBuildTime(Context context) {
        try {
            DateFormat df =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            ApplicationInfo ai =
                context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0);
            // The time is the stamp stored on the classes.dex entry inside the installed APK; any
            // failure, including a missing entry, returns "Unknown".
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            String s = df.format(new java.util.Date(time));
            zf.close();
            return s;
        } catch (Exception e) {
            return "Unknown";
        }
    }
}

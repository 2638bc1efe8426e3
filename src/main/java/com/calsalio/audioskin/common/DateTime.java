package com.calsalio.audioskin.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers of the skin screens. Dates travel as text, month and day unpadded ("yyyy-M-d");
 * weeks run Monday to Sunday.
 */
public class DateTime {

    private static final String DAY_FORMAT = "yyyy-M-d";
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Weeks back from the current week that the week view shows; getWeekStartDate and
     * getPrevWeekStartDate move it.
     */
    public static int weekOffset = 0;

    public static Date parseDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A "yyyy-M-d" day (a time after it is ignored) in another pattern. */
    public static String formatDate(String date, String pattern) {
        return convert(date, DAY_FORMAT, pattern);
    }

    public static String formatMillis(String pattern, long millis) {
        return formatDate(new Date(millis), pattern);
    }

    /** Text in one pattern rewritten in another; "" when it does not read in the first. */
    public static String convert(String date, String fromPattern, String toPattern) {
        Date d = parseDate(date, fromPattern);
        return d == null ? "" : formatDate(d, toPattern);
    }

    public static String nextDay(String date) {
        return minusDays(date, -1);
    }

    public static String minusDays(String date, int days) {
        Calendar c = dayCalendar(parseDate(date, DAY_FORMAT));
        c.add(Calendar.DAY_OF_MONTH, -days);
        return formatDate(c.getTime(), DAY_FORMAT);
    }

    /**
     * The server's range for the days begin to end ("yyyy-M-d"): the start of the first day and
     * the last second of the last, local time, as UTC "yyyy-MM-dd HH:mm:ss".
     */
    public static String[] getDateRange(String begin, String end) {
        SimpleDateFormat utc = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar b = dayCalendar(parseDate(begin, DAY_FORMAT));
        Calendar e = dayCalendar(parseDate(end, DAY_FORMAT));
        e.add(Calendar.DAY_OF_MONTH, 1);
        e.add(Calendar.SECOND, -1);
        return new String[]{utc.format(b.getTime()), utc.format(e.getTime())};
    }

    /** Hours between local time and UTC now, e.g. 8 in China. */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    /** First day of the month that lies monthsBack months before date's month. */
    public static Date getMonthStart(Date date, int monthsBack) {
        Calendar c = dayCalendar(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsBack);
        return c.getTime();
    }

    /** Last day of the month that lies monthsBack months before date's month. */
    public static Date getMonthEnd(Date date, int monthsBack) {
        Calendar c = dayCalendar(getMonthStart(date, monthsBack));
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    /** Day of the month of a "yyyy-M-d HH:mm:ss" time. */
    public static int getDayOfMonth(String time) {
        return dayCalendar(parseDate(time, DAY_FORMAT)).get(Calendar.DAY_OF_MONTH);
    }

    /** Place of a "yyyy-M-d ..." day in its week: Monday 1 to Sunday 7. */
    public static int getWeekDayIndex(String time) {
        int day = dayCalendar(parseDate(time, DAY_FORMAT)).get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /** The seven days, Monday first, of the week of a "yyyy-M-d" day, in the given pattern. */
    public static List<String> getWeekDates(String date, String pattern) {
        Calendar c = mondayOf(parseDate(date, DAY_FORMAT));
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(formatDate(c.getTime(), pattern));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    public static String getWeekStartString() {
        return formatDate(weekStart(), DAY_FORMAT);
    }

    public static String getWeekEndString() {
        return formatDate(getWeekEndDate(), DAY_FORMAT);
    }

    /** Steps the week view one week back and gives that week's Monday. */
    public static Date getWeekStartDate() {
        weekOffset++;
        return weekStart();
    }

    /** Steps the week view one week toward today and gives that week's Monday. */
    public static Date getPrevWeekStartDate() {
        weekOffset--;
        return weekStart();
    }

    /** Sunday of the week the week view shows. */
    public static Date getWeekEndDate() {
        Calendar c = dayCalendar(weekStart());
        c.add(Calendar.DAY_OF_MONTH, 6);
        return c.getTime();
    }

    private static Date weekStart() {
        Calendar c = mondayOf(new Date());
        c.add(Calendar.DAY_OF_MONTH, -7 * weekOffset);
        return c.getTime();
    }

    private static Calendar mondayOf(Date date) {
        Calendar c = dayCalendar(date);
        int day = c.get(Calendar.DAY_OF_WEEK);
        c.add(Calendar.DAY_OF_MONTH, -(day == Calendar.SUNDAY ? 6 : day - Calendar.MONDAY));
        return c;
    }

    private static Calendar dayCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}

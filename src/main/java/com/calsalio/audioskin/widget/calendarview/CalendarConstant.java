package com.calsalio.audioskin.widget.calendarview;

/**
 * Calendar tables: DAYS_OF_MONTH[leap ? 1 : 0][month], month 1 to 12 (slot 0 unused).
 */
public class CalendarConstant {

    public static final int[][] DAYS_OF_MONTH = {
            {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31},
            {0, 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}
    };
}

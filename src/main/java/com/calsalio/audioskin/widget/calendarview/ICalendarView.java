package com.calsalio.audioskin.widget.calendarview;

/**
 * A month calendar: the shown year and month, and the listeners for taps, day marks and month
 * changes.
 */
public interface ICalendarView {

    int getDaysInMonth();

    int getYear();

    int getMonth();

    void setOnItemClickListener(OnItemClickListener l);

    /** Shows the month (1 to 12) of the year. */
    void setDate(int year, int month);

    void setWeekTextStyle(int id);

    void setWeekTextSizeScale(float scale);

    void setSelectedDayBgColor(int color);

    void setOnRefreshListener(OnRefreshListener l);

    int getMarkedCount();

    /** Marks days of the shown month: days[d] for day d. */
    void setMarkedDays(boolean[] days);

    void setMode(int mode);

    void setWeekTextColor(int color);

    void setCalendarTextColor(int color);

    void setTextSizeScale(float scale);

    void setSelectedDayTextColor(int color);

    void setTodayBgColor(int color);

    java.util.Calendar getCalendar();

    /** A tap on a day of the shown month. */
    interface OnItemClickListener {
        void onItemClick(int day);
    }

    /** Whether a day of the shown month is marked. */
    interface OnFilterListener {
        boolean onFilter(int day);
    }

    /** The shown month changed. */
    interface OnRefreshListener {
        void onRefresh();
    }
}

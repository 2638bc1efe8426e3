/*
 * Drives a three-wheel date picker built on the wheels, labels and option views of
 * BaseWheelViewDialog. initData fills the year wheel from 1900 to the current year, the month
 * wheel with 1 to 12 and the day wheel with the length of the selected month, then moves all three
 * to today. Wheel positions are item indices: the year item is the year minus 1900, and the month
 * and day items are the value minus 1. onChanged rebuilds the month and day lists as the year or
 * month turns, and caps them at today when the current year and month are selected. Confirm,
 * repeat and every-day clicks report through onDateSelectCallBack.
 */
package com.calsalio.ui.sdk;

import android.content.Context;

import com.calsalio.ui.sdk.wheelview.OnWheelChangedListener;
import com.calsalio.ui.sdk.wheelview.SimpleWheelViewAdapter;
import com.calsalio.ui.sdk.wheelview.WheelView;
import com.calsalio.ui.sdk.wheelview.WheelViewAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Desc :常用日期,年-月-日
 */
public class CommonDateDialog extends BaseWheelViewDialog implements OnWheelChangedListener {

    /**
     * Year shown by item 0 of the year wheel; setYear subtracts it and onConfirmClick adds it
     * back, so item 100 is year 2000.
     */
    private final int minYear = 1900;//开始的起始日期
    /**
     * yearIndex holds the year wheel index (year - 1900); month and day hold 1-based values.
     * All three stay -1 until a setter runs, and scrolling never updates them.
     */
    private int yearIndex = -1;
    private int month = -1;
    private int day = -1;
    /**
     * When null, confirm only dismisses, and the repeat and every-day clicks do nothing, not even
     * toggle their views.
     */
    private onDateSelectCallBack callBack;
    /**
     * Scratch calendar shared by initData, onChanged, createYearList and getMaxDayOfMonth; each
     * resets it to now before use, because getMaxDayOfMonth leaves it moved to another month.
     */
    private Calendar calendar;
    /**
     * Reassigned together with each setViewAdapter call on wheelView3, so it is the adapter the
     * day wheel currently shows.
     */
    private SimpleWheelViewAdapter dayAdapter;
    private WheelViewAdapter monthAdapter;

    public CommonDateDialog(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param year    起始年份，月份，日期
     */
    public CommonDateDialog(Context context, int year, int month, int day) {
        super(context);
        // Goes through the setters, so a year before 1900, or a month or day below 1, throws
        // IllegalArgumentException here.
        setDate(year, month, day);
    }

    public CommonDateDialog(Context context, boolean open) {
        super(context, open);
    }

    /**
     * Runs the year, month and day setters in that order; a bad month or day throws after the
     * earlier wheels have already moved.
     */
    public CommonDateDialog setDate(int year, int month, int day) {
        setYear(year);
        setMonth(month);
        setDay(day);
        return this;
    }

    @Override
    protected void initData() {
        // Created here, so createYearList and getMaxDayOfMonth only work once initData has run.
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        wheelView1.setViewAdapter(new SimpleWheelViewAdapter(getContext(), wheelView1, createYearList()));
        monthAdapter = new SimpleWheelViewAdapter(getContext(), wheelView2, createNumberList(12));
        // Sized from the wheels' positions before they are moved to today.
        dayAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, createNumberList(getMaxDayOfMonth()));

        wheelView2.setViewAdapter(monthAdapter);
        wheelView3.setViewAdapter(dayAdapter);

        wheelViewText1.setText(R.string.common_time_year);
        wheelViewText2.setText(R.string.common_time_month);
        wheelViewText3.setText(R.string.common_time_day);
        titleView.setText("");
        // Calendar.MONTH is 0-based, hence the +1 passed to setMonth.
        setYear(calendar.get(Calendar.YEAR));
        setMonth(calendar.get(Calendar.MONTH) + 1);
        setDay(calendar.get(Calendar.DAY_OF_MONTH));
        // Rebuilt because the first day list was sized from the wheel positions before they moved
        // to today.
        dayAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, createNumberList(getMaxDayOfMonth()));
        wheelView3.setViewAdapter(dayAdapter);
        // Listeners are attached last, so the positioning above happens before this dialog listens
        // for wheel changes.
        wheelView1.addChangingListener(this);
        wheelView2.addChangingListener(this);
        wheelView3.addChangingListener(this);

    }

    @Override
    protected void onCancelClick() {
        dismiss();
    }

    @Override
    protected void onConfirmClick() {
        if (null != callBack) {
            // Reads the wheels rather than the stored fields: year item 100, month item 2 and day
            // item 9 are reported as 2000, 3 and 10.
            callBack.onDateSelected(wheelView1.getCurrentItem() + minYear, (wheelView2.getCurrentItem() + 1), wheelView3.getCurrentItem() + 1);
        }
        dismiss();
    }

    @Override
    protected void onEveryDayClick() {
        if (null != callBack) {
            // Flips the view's selected state, then passes the new state on.
            everyDayView.setSelected(!everyDayView.isSelected());
            callBack.onEveryDayChanged(everyDayView.isSelected());
        }

    }

    @Override
    protected void onRepeatClick() {
        if (null != callBack) {
            repeatView.setSelected(!repeatView.isSelected());
            callBack.onRepeatChanged(repeatView.isSelected());
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only year and month changes rebuild anything; a day-wheel change matches neither branch
        // and does nothing.
        int currenYear = wheelView1.getCurrentItem() + minYear;
        if (wheel == wheelView1) {
            calendar.setTime(new Date());
            // Current year selected: months are cut to 1 through this month, and both wheels jump
            // to today, so no later date can be picked. The return skips the day rebuild below.
            if (currenYear == calendar.get(Calendar.YEAR)) {
                //应该判断月份
                monthAdapter = new SimpleWheelViewAdapter(getContext(), wheelView2, createNumberList(calendar.get(Calendar.MONTH) + 1));
                wheelView2.setViewAdapter(monthAdapter);
                wheelView2.setCurrentItem(calendar.get(Calendar.MONTH));
                if (wheelView2.getCurrentItem() == calendar.get(Calendar.MONTH)) {
                    dayAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, createNumberList(calendar.get(Calendar.DAY_OF_MONTH)));
                    wheelView3.setViewAdapter(dayAdapter);
                    wheelView3.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
                }
                return;
            } else {
                // Any other year restores all twelve months; control then reaches the last branch,
                // which resizes the day list.
                monthAdapter = new SimpleWheelViewAdapter(getContext(), wheelView2, createNumberList(12));
                wheelView2.setViewAdapter(monthAdapter);
            }
        }
        if (wheel == wheelView2) {
            calendar.setTime(new Date());
            // newValue is the 0-based month item, compared with the 0-based Calendar.MONTH, and
            // only counts in the current year.
            if (newValue == calendar.get(Calendar.MONTH) && currenYear == calendar.get(Calendar.YEAR)) {
                //应该判断日期
                dayAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, createNumberList(calendar.get(Calendar.DAY_OF_MONTH)));
                wheelView3.setViewAdapter(dayAdapter);
                wheelView3.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
            } else {
                dayAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, createNumberList(getMaxDayOfMonth()));
                wheelView3.setViewAdapter(dayAdapter);
                // Keeps the chosen day if it still exists, else clamps to the last day: item 30
                // (the 31st) becomes item 29 in a 30-day month.
                int currentItem = wheelView3.getCurrentItem() > getMaxDayOfMonth() - 1 ? getMaxDayOfMonth() - 1 : wheelView3.getCurrentItem();
                wheelView3.setCurrentItem(currentItem);
            }
        } else if (wheel == wheelView1 || wheel == wheelView2) {
            //保留当前的数值
            int dayOfMonth = wheelView3.getCurrentItem();
            dayAdapter = new SimpleWheelViewAdapter(getContext(), wheelView3, createNumberList(getMaxDayOfMonth()));
            wheelView3.setViewAdapter(dayAdapter);
            if (dayOfMonth < dayAdapter.getItemsCount()) {
                wheelView3.setCurrentItem(dayOfMonth);
            } else {
                wheelView3.setCurrentItem(dayAdapter.getItemsCount() - 1);
            }
        }
    }

    public void setCallBack(onDateSelectCallBack callBack) {
        this.callBack = callBack;
    }

    public void setYear(int year) {
        // Only years before 1900 are rejected.
        int yearIndex = year - minYear;
        if (yearIndex < 0) {
            throw new IllegalArgumentException("illeagal year");
        }
        wheelView1.setCurrentItem(yearIndex);
        // Assigned only after the range check passes, so a rejected year leaves both the wheel and
        // the field as they were.
        this.yearIndex = yearIndex;
    }

    public void setMonth(int month) {
        // Only values below 1 are rejected; 13 is not checked and becomes wheel item 12.
        if (month - 1 < 0) {
            throw new IllegalArgumentException("illeagal mouth");
        }
        wheelView2.setCurrentItem(month - 1);
        this.month = month;
    }

    public void setDay(int day) {
        // Only values below 1 are rejected, and the value is stored as given, whatever the day
        // list's length.
        if (day - 1 < 0) {
            throw new IllegalArgumentException("illeagal day");
        }
        wheelView3.setCurrentItem(day - 1);
        this.day = day;
    }


    public interface onDateSelectCallBack {
        void onDateSelected(int year, int month, int day);

        void onRepeatChanged(boolean isRepeat);

        void onEveryDayChanged(boolean everyDay);
    }

    private List<String> createYearList() {
        // Years 1900 through the current year inclusive, so item i is year 1900 + i.
        calendar.setTime(new Date());

        int currentYear = calendar.get(Calendar.YEAR);
        List<String> items = new ArrayList<>();
        for (int i = 0; i <= currentYear - minYear; ++i) {
            items.add(String.valueOf(i + minYear));
        }
        return items;
    }

    private List<String> createNumberList(int max) {
        // Strings "1" through max; a max of 0 or less gives an empty list.
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < max; ++i) {
            items.add(String.valueOf(i + 1));
        }
        return items;
    }

    /**
     * Reads the wheels rather than the stored fields, so it follows scrolling. Calendar.MONTH is
     * 0-based, so month item + 1 is the following month; day 1 of it minus one day is the selected
     * month's last day. In a leap year, month item 1 sets day 1 of March, steps back to the 29th
     * and returns 29. Item 11 sets month 12, which the lenient calendar carries into January of
     * the next year, giving 31.
     */
    private int getMaxDayOfMonth() {
        calendar.setTime(new Date());
        calendar.set(Calendar.YEAR, wheelView1.getCurrentItem() + minYear);
        calendar.set(Calendar.MONTH, wheelView2.getCurrentItem() + 1);
        // Day 1 is set first so today's day number cannot spill into a later month, e.g. the 31st
        // applied to a 30-day month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DATE, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the stored index, not the calendar year: after setYear(2000) it gives 100.
     */
    public int getYear() {
        return yearIndex;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}

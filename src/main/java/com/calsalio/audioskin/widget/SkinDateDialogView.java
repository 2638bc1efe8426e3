/*
 * Shows a month calendar in which days that have a skin test record for one device are marked, and
 * reports a picked day only if it has a record. setDate and setDeviceId must be called before
 * loadData, and the views bound in initViews are used by initData and loadData. loadData opens the
 * month of the given date; the refresh listener recomputes selectedDate for the shown month and
 * reloads that month's records from the HTTP API into testRecords. The filter and click listeners
 * both look days up in testRecords, keyed by the unpadded year, month and day digits joined into
 * one integer.
 */
package com.calsalio.audioskin.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.BaseView;
import com.calsalio.audioskin.common.DateTime;
import com.calsalio.audioskin.common.Utils;
import com.calsalio.audioskin.mode.AllSkinTestDate;
import com.calsalio.audioskin.widget.calendarview.CalendarView;
import com.calsalio.audioskin.widget.calendarview.ICalendarView;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.http.HetHttp;
import com.calsalio.http.cache.model.CacheMode;
import com.calsalio.http.cache.model.CacheResult;
import com.calsalio.http.callback.SimpleCallBack;
import com.calsalio.http.exception.ApiException;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SkinDateDialogView extends BaseView {

    private TextView dayTimeText;
    private ImageView reduceButton;
    private ImageView addButton;
    private CalendarView calendarView;

    /**
     * Day of month from the initial date; kept across month changes and clamped when a month is
     * shorter.
     */
    private int selectedDay;
    /**
     * Date in "yyyy-M-d" form; starts as the value given to setDate, then follows the month on
     * screen.
     */
    private String selectedDate;
    private String deviceId;
    /**
     * Set by loadData to the initial selectedDate; past, future and current-month checks compare
     * against it.
     */
    private String today;

    private OnSelectDateListener onSelectDateListener;
    private final String dateFormat = "yyyy-M-d";

    /**
     * Marks days with at least one record; the value "0" only serves as a non-empty marker.
     */
    private SparseArray<String> testRecords = new SparseArray<>();

    public SkinDateDialogView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutID() {
        return R.layout.cb_skintest_recod_select_date;
    }

    @Override
    public void initViews(View convertView) {
        dayTimeText = (TextView) findView(R.id.day_current_time);
        reduceButton = (ImageView) findView(R.id.day_reduce);
        addButton = (ImageView) findView(R.id.day_add);
        calendarView = (CalendarView) findView(R.id.calendarView);
        calendarView.setWeekTextColor(getResources().getColor(R.color.color_333333));
        calendarView.setCalendarTextColor(getResources().getColor(R.color.color_333333));
        calendarView.setSelectedDayBgColor(getResources().getColor(R.color.color_app_themes));
        calendarView.setTodayBgColor(Color.parseColor("#f89b94"));
    }

    public SkinDateDialogView setDate(String date) {
        this.selectedDate = date;
        return this;
    }

    public SkinDateDialogView setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    @Override
    public void initData() {

        reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a lenient Calendar, month minus one from January rolls to December of the
                // previous year; setDate then takes the month as 1-based.
                Calendar mCalendar = calendarView.getCalendar();
                mCalendar.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH) - 1);
                calendarView.setDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mCalendar = calendarView.getCalendar();
                // Likewise December plus one becomes January of the next year.
                mCalendar.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH) + 1);
                calendarView.setDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1);
            }
        });
        calendarView.setOnRefreshListener(new ICalendarView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String monthStr = calendarView.getMonth() < 10 ? "0" + calendarView.getMonth() : "" + calendarView.getMonth();
                // selectedDate follows the displayed month while keeping selectedDay, limited to
                // the length of that month.
                Calendar monthCalendar = Calendar.getInstance();
                monthCalendar.clear();
                monthCalendar.set(calendarView.getYear(), calendarView.getMonth() - 1, 1);
                // selectedDay 31 in a 30-day month yields day 30; going back to a 31-day month
                // shows 31 again, since selectedDay itself is unchanged.
                int shownDay = Math.min(selectedDay, monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                selectedDate = calendarView.getYear() + "-" + calendarView.getMonth() + "-" + shownDay;
                dayTimeText.setText(formatYearMonth(calendarView.getYear(), calendarView.getMonth()));

                // The highlight is restored only in the month of the initial date; appending "-"
                // stops month 1 from matching month 10, 11 or 12.
                String today_ = DateTime.formatDate(today, "yyyy-M");
                if (selectedDate.startsWith(today_ + "-")) {
                    calendarView.setSelectedIndex(selectedDay - 1);
                    calendarView.invalidate();
                }
                // Every month change fetches the records of the month now held in selectedDate.
                getAllSkinTestRecord();
            }
        });
        calendarView.setOnItemClickListener(new ICalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                String monthStr = calendarView.getMonth() < 10 ? "0" + calendarView.getMonth() : "" + calendarView.getMonth();
                String dayStr = i < 10 ? "0" + i : "" + i;

                // Unpadded "yyyy-M-d", the form passed to the listener and used for testRecords
                // keys.
                final String _date = calendarView.getYear() + "-" + calendarView.getMonth() + "-" + i;

                // Removing the dashes gives the record key: month 2, day 8 become the year's
                // digits followed by 28.
                int testKey = Integer.parseInt(_date.replaceAll("-", ""));
                if (TextUtils.isEmpty(testRecords.get(testKey))) {

                    Date _dateTime = DateTime.parseDate(_date, "yyyy-M-d");
                    Date nowTime = DateTime.parseDate(today, "yyyy-M-d");
                    // A difference of zero or more means the tapped day is on or before today, so
                    // skin_today_no_test shows; later days get skin_future_no_test.
                    long _diff = nowTime.getTime() - _dateTime.getTime();
                    if (_diff >= 0) {
                        ToastUtil.showToast(getContext(), R.string.skin_today_no_test);
                    } else {
                        ToastUtil.showToast(getContext(), R.string.skin_future_no_test);
                    }
                } else {
                    // Only days with a record reach the listener.
                    if (onSelectDateListener != null) {
                        onSelectDateListener.onSelectDate(_date);
                    }

                }

            }
        });

        calendarView.setOnFilterListener(new ICalendarView.OnFilterListener() {
            @Override
            public boolean onFilter(int i) {
                // Joins the year and month of selectedDate with the given day, the same key scheme
                // as the click handler; every day answers false while no records are loaded.
                if (testRecords.size() != 0) {
                    String _YearMouth = DateTime.formatDate(selectedDate, "yyyy-M");
                    String dayStr = i < 10 ? "0" + i : "" + i;
                    final String _date = _YearMouth + "-" + i;
                    int testKey = Integer.parseInt(_date.replaceAll("-", ""));
                    return !TextUtils.isEmpty(testRecords.get(testKey));
                }
                return false;
            }

        });


    }

    @Override
    public void loadData() {
        // With no date given nothing is shown or fetched from here.
        if (!TextUtils.isEmpty(selectedDate)) {
            this.today = selectedDate;
            Date _c = DateTime.parseDate(selectedDate, dateFormat);
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(_c);
            dayTimeText.setText(formatYearMonth(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1));

            // The calendar index is zero-based, so day 1 is index 0.
            selectedDay = Integer.parseInt(DateTime.formatDate(selectedDate, "d"));
            calendarView.setDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1);
            calendarView.setSelectedIndex(selectedDay - 1);
        }

    }

    /**
     * Unpadded: month 2 gives the year, a slash and 2.
     */
    private String formatYearMonth(int year, int month) {
        return year + "/" + month;
    }


    private void getAllSkinTestRecord() {
        Date _c = DateTime.parseDate(selectedDate, dateFormat);
        final String requestedYMonth = DateTime.formatDate(selectedDate, "yyyy-MM");
        // Start and end of selectedDate's month, formatted back to "yyyy-M-d" and handed to
        // getDateRange, whose two entries become the request range.
        String beginDate = DateTime.formatMillis(dateFormat, DateTime.getMonthStart(_c, 0).getTime());
        String endDate = DateTime.formatMillis(dateFormat, DateTime.getMonthEnd(_c, 0).getTime());
        String[] dateRange = DateTime.getDateRange(beginDate, endDate);
        // months other than the one first shown are cached much longer
        long totalExpired = isNotCurrentMonth() ? 2592000L : 10L;
        // The key includes the date range and the device id, so each month of each device is
        // cached separately.
        String cacheKey = Utils.buildCacheKey("/v1/app/chairdressing/skinMeasure/getAllSkinTestRecord"
                , dateRange[0]
                , dateRange[1], getClass().getName() + "_" + deviceId);
        // The reply arrives asynchronously, so by then the user may have moved to another month.
        HetHttp.get("/v1/app/chairdressing/skinMeasure/getAllSkinTestRecord")
                .params("deviceId", deviceId)
                .params("timeZone", String.valueOf(DateTime.getTimeZoneOffset()))
                .params("measureDateBeginNew", dateRange[0])
                .params("measureDateEndNew", dateRange[1])
                .cacheMode(CacheMode.FIRSTCACHE)
                .cacheKey(cacheKey)
                .cacheTime(totalExpired)
                .execute(new SimpleCallBack<CacheResult<List<AllSkinTestDate>>>() {
                    @Override
                    public void onError(ApiException e) {

                    }

                    @Override
                    public void onSuccess(CacheResult<List<AllSkinTestDate>> mDatas) {
                        // Drops a reply whose month no longer matches selectedDate, so a slow
                        // answer for a month already left cannot overwrite the marks of the month
                        // now shown.
                        if (!requestedYMonth.equals(DateTime.formatDate(selectedDate, "yyyy-MM"))) {
                            return;
                        }
                        // Cleared before the null and empty checks, so an empty reply for the
                        // shown month leaves no day marked.
                        testRecords.clear();

                        if (mDatas == null) {
                            return;
                        }

                        if (mDatas.data == null || mDatas.data.isEmpty()) {
                            return;
                        }

                        String _currentYMondh = DateTime.formatDate(selectedDate, "yyyy-MM");
                        String _dateStr = mDatas.data.toString();

                        // Parses only when the list's text form contains the shown month as
                        // "yyyy-MM", which depends on how AllSkinTestDate renders itself.
                        if (_dateStr.contains(_currentYMondh)) {
                            int key;
                            for (AllSkinTestDate t : mDatas.data) {
                                // Keeps only the "yyyy-M-d" part of each measure time, so several
                                // records on one day share one key.
                                String date = DateTime.convert(t.getMeasureTime(), "yyyy-M-d HH:mm:ss", "yyyy-M-d HH:mm:ss");
                                key = Integer.valueOf(DateTime.formatDate(date, "yyyy-M-d").replaceAll("-", ""));
                                // Any non-empty value marks the day; lookups only test for
                                // emptiness.
                                testRecords.put(key, "0");
                            }

                            // Redraws the calendar so the new marks appear.
                            calendarView.invalidate();
                        }
                    }
                });
    }

    /**
     * Compares with today's "yyyy-M" plus a dash, so month 1 does not match month 10, 11 or 12 of
     * the same year.
     */
    private boolean isNotCurrentMonth() {
        String _today = DateTime.formatDate(today, "yyyy-M");
        return !selectedDate.startsWith(_today + "-");
    }


    public void setOnSelectDateListener(OnSelectDateListener onSelectDateListener) {
        this.onSelectDateListener = onSelectDateListener;
    }

    public interface OnSelectDateListener {
        void onSelectDate(String selectDate);
    }
}

/*
 * Shows one calendar month of water and oil readings for the selected part as column charts,
 * labelled by year and month. monthOffset counts months back from the current one, and
 * DateTime.getMonthStart/getMonthEnd turn it into the start and end of the range. In the current
 * month the range ends at today. showPrevious and showNext move the offset, rebuild the range,
 * clear the chart and reload; loadData cancels any pending request itself before fetching the
 * range through HetHttp.
 */
package com.calsalio.audioskin.fragment;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.DateTime;
import com.calsalio.audioskin.common.NotProguard;
import com.calsalio.audioskin.common.Utils;
import com.calsalio.audioskin.mode.PartData;
import com.calsalio.audioskin.widget.chart.IWaterOilChart;
import com.calsalio.audioskin.widget.chart.WaterOilByMonth;
import com.calsalio.http.HetHttp;
import com.calsalio.http.cache.model.CacheMode;
import com.calsalio.http.cache.model.CacheResult;
import com.calsalio.http.callback.SimpleCallBack;
import com.calsalio.http.exception.ApiException;

import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.view.AbstractChartView;

import rx.Subscription;

public class WaterOilMonthFragment extends WaterOilBaseFragment {

    private Subscription requestSubscription;
    private boolean canNavigate = true;
    private boolean needsReload = false;
    /**
     * 0 is the current month; each showPrevious adds 1 and each showNext subtracts 1.
     */
    private int monthOffset = 0;
    private String todayText;
    /**
     * Joins start and end into rangeText, which isHistoryMode searches for today's date.
     */
    private final String rangeSeparator = "  ~  ";
    private String rangeText;

    @Override
    protected void initListeners() {
        super.initListeners();
        chart = new WaterOilByMonth(context);
        todayText = DateTime.formatDate(new Date(), dateFormat);
        String start = DateTime.formatMillis(dateFormat, DateTime.getMonthStart(new Date(), monthOffset).getTime());
        String end = DateTime.formatMillis(dateFormat, DateTime.getMonthEnd(new Date(), monthOffset).getTime());
        // If today's string is at or past the month end, the whole month is used; otherwise the
        // range stops at today. Both branches start with forward navigation off.
        if (todayText.compareTo(end) >= 0) {
            endDate = end;
            canNavigate = false;
        } else {
            canNavigate = false;
            endDate = todayText;
        }
        startDate = start;
        rangeText = startDate + rangeSeparator + endDate;
        setDateText(rangeText);
        showChartData(null);
        loadData();
    }

    @Override
    protected void showNext() {
        needsReload = true;
        if (!canNavigate) {
            return;
        }
        // One month forward. If the new month's end reaches today, the range stops at today, the
        // next button hides and forward steps stop; for example, going from offset 1 to 0 gives
        // the current month up to today.
        monthOffset--;
        String start = DateTime.formatMillis(dateFormat, DateTime.getMonthStart(new Date(), monthOffset).getTime());
        String end = DateTime.formatMillis(dateFormat, DateTime.getMonthEnd(new Date(), monthOffset).getTime());
        if (end.compareTo(todayText) >= 0) {
            startDate = start;
            endDate = todayText;
            canNavigate = false;
            setAddVisible(false);
        } else {
            startDate = start;
            endDate = end;
        }
        rangeText = startDate + rangeSeparator + endDate;
        setDateText(rangeText);
        showChartData(null);
        loadData();
    }

    @Override
    protected void showPrevious() {
        setAddVisible(true);
        needsReload = true;
        canNavigate = true;
        // One month back, always as a full month, so the next button is shown again.
        monthOffset++;
        startDate = DateTime.formatMillis(dateFormat, DateTime.getMonthStart(new Date(), monthOffset).getTime());
        endDate = DateTime.formatMillis(dateFormat, DateTime.getMonthEnd(new Date(), monthOffset).getTime());
        rangeText = startDate + rangeSeparator + endDate;
        setDateText(rangeText);
        showChartData(null);
        loadData();
    }

    @NotProguard
    @Override
    protected void loadData() {
        // Cancelling here means every caller, including onPartSelected, replaces any request still
        // pending.
        if (requestSubscription != null) HetHttp.cancelSubscription(requestSubscription);
        String[] dates = DateTime.getDateRange(startDate, endDate);
        // The caching rules match the day view: CACHEANDREMOTEDISTINCT with 60*60*24*30 for past
        // ranges and FIRSTREMOTE with 10 otherwise. The class name in the key keeps month entries
        // apart from week entries for the same dates.
        requestSubscription = HetHttp.get("/v1/app/chairdressing/partMeasure/getHistoryPartDataByDays")
                .params("measureDateBeginNew", dates[0])
                .params("measureDateEndNew", dates[1])
                .params("timeZone", String.valueOf(DateTime.getTimeZoneOffset()))
                .params("deviceId", deviceId)
                .params("part", String.valueOf(partType))
                .cacheMode(isHistoryMode() ? CacheMode.CACHEANDREMOTEDISTINCT : CacheMode.FIRSTREMOTE)
                .cacheKey(Utils.buildCacheKey("/v1/app/chairdressing/partMeasure/getHistoryPartDataByDays", dates[0], dates[1], String.valueOf(partType), String.valueOf(DateTime.getTimeZoneOffset()), this.getClass().getName()))
                .cacheTime(isHistoryMode() ? 60 * 60 * 24 * 30 : 10)
                .execute(new SimpleCallBack<CacheResult<List<PartData>>>() {

                    @Override
                    public void onError(ApiException e) {
                        showChartData(null);
                    }

                    @Override
                    public void onSuccess(CacheResult<List<PartData>> listCacheResult) {
                        if (listCacheResult != null) {
                            showChartData(listCacheResult.data);
                        }
                    }
                });
    }

    @Override
    protected boolean isHistoryMode() {
        // The current month's range ends at todayText, so only past months count as history.
        return !rangeText.contains(todayText);
    }

    @Override
    protected void onPartSelected(String partName, int position) {
        // Reloads without clearing first, so the previous part's chart stays until the response
        // arrives.
        needsReload = true;
        loadData();
    }

    @Override
    protected void setDateText(String date) {
        // Ignores the passed text and shows startDate converted to "yyyy/M", so the label names
        // only the month and the base slash and tilde rewrite is not used.
        date = DateTime.convert(startDate, dateFormat, "yyyy/M");
        dateText.setText(date);
    }

    @Override
    protected AbstractChartView createChart() {
        // Column chart layout, where the day view uses a line chart.
        return (AbstractChartView) layoutInflater.inflate(R.layout.skin_column_chart, null);
    }

    @Override
    protected IWaterOilChart createWaterOilChart() {
        return new WaterOilByMonth(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the outstanding request when the fragment is destroyed.
        HetHttp.cancelSubscription(requestSubscription);
    }
}

/*
 * Shows one week of water and oil readings for the selected part as column charts, from the week
 * start to the week end, or to today within the current week. Week movement depends on the shared
 * static DateTime.weekOffset, which initListeners resets to 0, and on the DateTime week helpers.
 * showPrevious and showNext set new start and end dates, clear the chart, cancel the pending
 * request and reload. loadData requests the range through HetHttp with the same caching rules as
 * the day and month views.
 */
package com.calsalio.audioskin.fragment;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.DateTime;
import com.calsalio.audioskin.common.NotProguard;
import com.calsalio.audioskin.common.Utils;
import com.calsalio.audioskin.mode.PartData;
import com.calsalio.audioskin.widget.chart.IWaterOilChart;
import com.calsalio.audioskin.widget.chart.WaterOilByWeek;
import com.calsalio.http.HetHttp;
import com.calsalio.http.cache.model.CacheMode;
import com.calsalio.http.cache.model.CacheResult;
import com.calsalio.http.callback.SimpleCallBack;
import com.calsalio.http.exception.ApiException;

import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.view.AbstractChartView;

import rx.Subscription;

public class WaterOilWeekFragment extends WaterOilBaseFragment {

    private Subscription requestSubscription;
    private boolean canNavigate = true;
    private boolean needsReload = false;
    private String todayText;
    private final String rangeSeparator = "  ~  ";
    private String rangeText;

    @Override
    protected void initListeners() {
        super.initListeners();
        // Reset before the week start and end strings are read; it is static, so it is shared
        // beyond this fragment.
        DateTime.weekOffset = 0;
        chart = new WaterOilByWeek(context);
        todayText = DateTime.formatDate(new Date(), dateFormat);
        String start = DateTime.getWeekStartString();
        String end = DateTime.getWeekEndString();
        // If today's string is at or past the week end, the full week is used; otherwise the range
        // stops at today and forward navigation is turned off.
        if (todayText.compareTo(end) >= 0) {
            endDate = end;
        } else {
            canNavigate = false;
            endDate = todayText;
        }
        startDate = start;
        rangeText = startDate + rangeSeparator + endDate;
        // The label goes through the base rewrite, so "start  ~  end" shows as "yyyy/M/d  -
        // yyyy/M/d".
        super.setDateText(rangeText);
        showChartData(null);
        loadData();
    }

    @Override
    protected void showNext() {
        needsReload = true;
        if (!canNavigate) {
            return;
        }
        // The start comes from getPrevWeekStartDate and the end from getWeekEndDate. If the end
        // reaches today, the range stops at today, the next button hides and forward steps stop.
        String start = DateTime.formatDate(DateTime.getPrevWeekStartDate(), dateFormat);
        String end = DateTime.formatDate(DateTime.getWeekEndDate(), dateFormat);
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
        super.setDateText(rangeText);
        showChartData(null);
        HetHttp.cancelSubscription(requestSubscription);
        loadData();
    }

    @Override
    protected void showPrevious() {
        setAddVisible(true);
        needsReload = true;
        canNavigate = true;
        // A step back always shows a full week, from getWeekStartDate to getWeekEndDate, with the
        // next button visible again.
        startDate = DateTime.formatDate(DateTime.getWeekStartDate(), dateFormat);
        endDate = DateTime.formatDate(DateTime.getWeekEndDate(), dateFormat);
        rangeText = startDate + rangeSeparator + endDate;
        super.setDateText(rangeText);
        showChartData(null);
        HetHttp.cancelSubscription(requestSubscription);
        loadData();
    }

    @NotProguard
    @Override
    protected void loadData() {
        String[] dates = DateTime.getDateRange(startDate, endDate);
        // Uses the same multi-day endpoint as the month view. The class name in the cache key
        // keeps week and month entries apart even for identical dates, and past weeks get the
        // 60*60*24*30 cache time against 10 for the current week.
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
        // The current week's range ends at todayText, so only weeks before it count as history.
        return !rangeText.contains(todayText);
    }

    @Override
    protected void onPartSelected(String partName, int position) {
        needsReload = true;
        // A part change cancels the pending request and reloads without clearing the chart first.
        HetHttp.cancelSubscription(requestSubscription);
        loadData();
    }

    @Override
    protected AbstractChartView createChart() {
        // Column chart layout, the same as the month view.
        return (AbstractChartView) layoutInflater.inflate(R.layout.skin_column_chart, null);
    }

    @Override
    protected IWaterOilChart createWaterOilChart() {
        return new WaterOilByWeek(context);
    }

}

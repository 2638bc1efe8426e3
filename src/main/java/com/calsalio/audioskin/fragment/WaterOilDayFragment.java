/*
 * Shows one day of water and oil readings for the selected part as line charts, moving back one
 * day at a time and forward no further than today. initListeners opens on today. Stepping either
 * way and changing the part each clear the chart, cancel the pending request and call loadData.
 * loadData fetches the day through HetHttp and draws the result, or redraws with no data on error.
 */
package com.calsalio.audioskin.fragment;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.common.DateTime;
import com.calsalio.audioskin.common.NotProguard;
import com.calsalio.audioskin.common.Utils;
import com.calsalio.audioskin.mode.PartData;
import com.calsalio.audioskin.widget.chart.IWaterOilChart;
import com.calsalio.audioskin.widget.chart.WaterOilByDay;
import com.calsalio.http.HetHttp;
import com.calsalio.http.cache.model.CacheMode;
import com.calsalio.http.cache.model.CacheResult;
import com.calsalio.http.callback.SimpleCallBack;
import com.calsalio.http.exception.ApiException;

import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.view.AbstractChartView;

import rx.Subscription;

public class WaterOilDayFragment extends WaterOilBaseFragment {

    private Subscription requestSubscription;
    /**
     * Today's date in dateFormat, taken when initListeners runs; it is the upper bound for
     * showNext and the test in isHistoryMode.
     */
    private String today;
    /**
     * False while today is shown, which makes showNext do nothing.
     */
    private boolean canNavigate = true;

    @Override
    protected void initListeners() {
        super.initListeners();
        chart = new WaterOilByDay(context);
        today = DateTime.formatDate(new Date(), dateFormat);
        startDate = today;
        setDateText(startDate);
        // Starts false because the view opens on today.
        canNavigate = false;
        showChartData(null);
        loadData();
    }

    @Override
    protected void showNext() {
        if (!canNavigate) {
            return;
        }
        startDate = DateTime.nextDay(startDate);
        // Compares the formatted strings; reaching or passing today pins the date to today, hides
        // the next button and blocks further forward steps.
        if (startDate.compareTo(today) >= 0) {
            startDate = today;
            setAddVisible(false);
            canNavigate = false;
        }
        setDateText(startDate);
        showChartData(null);
        // The earlier date's request is cancelled before loadData replaces requestSubscription.
        HetHttp.cancelSubscription(requestSubscription);
        loadData();
    }

    @Override
    protected void showPrevious() {
        // Any step back leaves a later day to move forward to, so the next button and navigation
        // are turned back on.
        setAddVisible(true);
        canNavigate = true;
        startDate = DateTime.minusDays(startDate, 1);
        setDateText(startDate);
        showChartData(null);
        HetHttp.cancelSubscription(requestSubscription);
        loadData();
    }

    @Override
    protected void onPartSelected(String partName, int position) {
        showChartData(null);
        HetHttp.cancelSubscription(requestSubscription);
        loadData();
    }

    @Override
    protected AbstractChartView createChart() {
        return (AbstractChartView) layoutInflater.inflate(R.layout.skin_line_chart, null);
    }

    @NotProguard
    @Override
    protected void loadData() {
        // Passing startDate as both bounds asks DateTime for a one-day range; dates[0] and
        // dates[1] are sent as the begin and end parameters.
        String[] dates = DateTime.getDateRange(startDate, startDate);
        // Past days use CACHEANDREMOTEDISTINCT with a cache time of 60*60*24*30 = 2,592,000; today
        // uses FIRSTREMOTE with 10. The cache key combines the path, range, part code, time-zone
        // offset and class name.
        requestSubscription = HetHttp.get("/v1/app/chairdressing/partMeasure/getHistoryPartDataByDay")
                .params("measureDateBeginNew", dates[0])
                .params("measureDateEndNew", dates[1])
                .params("timeZone", String.valueOf(DateTime.getTimeZoneOffset()))
                .params("deviceId", deviceId)
                .params("part", String.valueOf(partType))
                .cacheMode(isHistoryMode() ? CacheMode.CACHEANDREMOTEDISTINCT : CacheMode.FIRSTREMOTE)
                .cacheKey(Utils.buildCacheKey("/v1/app/chairdressing/partMeasure/getHistoryPartDataByDay", dates[0], dates[1], String.valueOf(partType), String.valueOf(DateTime.getTimeZoneOffset()), this.getClass().getName()))
                .cacheTime(isHistoryMode() ? 60 * 60 * 24 * 30 : 10)
                .execute(new SimpleCallBack<CacheResult<List<PartData>>>() {

                    @Override
                    public void onError(ApiException e) {
                        // A failed request still redraws the chart with no data.
                        showChartData(null);
                    }

                    @Override
                    public void onSuccess(CacheResult<List<PartData>> listCacheResult) {
                        // A null result leaves the chart as it is, which is already cleared by the
                        // caller before the request.
                        if (listCacheResult != null) {
                            showChartData(listCacheResult.data);
                        }
                    }
                });
    }

    @Override
    protected boolean isHistoryMode() {
        // Any day other than today counts as history; for example, one showPrevious switches the
        // request to the long-lived cache.
        return !startDate.equals(today);
    }

    @Override
    protected IWaterOilChart createWaterOilChart() {
        return new WaterOilByDay(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HetHttp.cancelSubscription(requestSubscription);
    }
}

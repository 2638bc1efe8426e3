/*
 * Shows one device's skin measurement records for a single day, starting on today and letting the
 * user step a day back or forward or pick a date from a popup. Each date change updates
 * currentDate, sets dayNavigable and the forward button, redraws the label through showDate and
 * then calls loadHistory. The forward step and the date picker clamp any date at or after today
 * back to todayDate, so currentDate never passes today. loadHistory fetches that day's records
 * over HTTP, cache first, and hands them to a SkinRecordGrideAdapter, while an EmptyView switches
 * among loading, error, empty and content states.
 */
package com.calsalio.audioskin.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.audioskin.R;
import com.calsalio.audioskin.adapter.SkinRecordGrideAdapter;
import com.calsalio.audioskin.common.DateTime;
import com.calsalio.audioskin.common.NotProguard;
import com.calsalio.audioskin.common.Utils;
import com.calsalio.audioskin.mode.SkinRecordItem;
import com.calsalio.audioskin.widget.CommonPopupWindow;
import com.calsalio.audioskin.widget.SkinDateDialogView;
import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.http.HetHttp;
import com.calsalio.http.cache.model.CacheMode;
import com.calsalio.http.cache.model.CacheResult;
import com.calsalio.http.callback.SimpleCallBack;
import com.calsalio.http.exception.ApiException;
import com.calsalio.recyclerview.recycler.Divider;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.avloading.EmptyView;

import java.util.Date;
import java.util.List;

public class SkinTestRecodActivity extends HetBaseActivity {

    private CommonTopBar topBar;
    private TextView dateText;

    /**
     * The day being shown, in the dateFormat pattern; loadHistory and isViewingPastDate both read
     * it.
     */
    public String currentDate;

    protected String deviceId;
    /**
     * Captured once in initView and used as the upper bound for forward navigation and for
     * cache-time selection.
     */
    private String todayDate;
    private ImageView reduceButton;
    private ImageView addButton;
    private RecyclerView recyclerView;
    public final String dateFormat = "yyyy-M-d";
    private SkinRecordGrideAdapter adapter;
    /**
     * Gates goToNextDay: false while today is shown, so the forward step does nothing; true after
     * stepping back or picking an earlier date.
     */
    private boolean dayNavigable = true;
    private CommonPopupWindow.Builder popupBuilder;
    /**
     * Hides the forward button only on the first onStart, because initView always starts on today;
     * later onStart calls leave its visibility as navigation set it.
     */
    private boolean firstStart = true;
    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initView because loadHistory, which initView triggers, sends deviceId as a
        // request param and builds it into the cache key.
        deviceId = getIntent().getStringExtra("device_id");
        setContentView(R.layout.cb_skintest_recod_layout);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (firstStart) {
            setAddButtonVisible(false);
            firstStart = false;
        }
    }

    protected void initView() {
        topBar = (CommonTopBar) findViewById(R.id.common_top_bar);
        topBar.setTitle(getString(R.string.history_record));
        topBar.setUpNavigateMode();
        dateText = (TextView) findView(R.id.day_current_time);
        reduceButton = (ImageView) findView(R.id.day_reduce);
        addButton = (ImageView) findView(R.id.day_add);
        recyclerView = (RecyclerView) findView(R.id.skin_recycler_view);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setTargetView(recyclerView);
        // The retry action is given as a method name string, so it must keep matching
        // loadHistory's name.
        emptyView.setErrorClickListener(this, "loadHistory");
        reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousDay();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextDay();
            }
        });
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // Starting on today means there is no later day, so the forward step is disabled right
        // after.
        todayDate = DateTime.formatDate(new Date(), dateFormat);
        currentDate = todayDate;
        showDate(currentDate);
        dayNavigable = false;
        adapter = new SkinRecordGrideAdapter(mContext, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A transparent divider only adds spacing between record rows.
        Divider divider = new Divider(new ColorDrawable(Color.TRANSPARENT), 1);
        divider.setMargin(0, 15, 0, 0);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
        loadHistory();
    }

    protected void setAddButtonVisible(boolean visible) {
        addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Example: from yesterday, nextDay yields today, the difference is 0, so dayNavigable turns
     * false, the button hides and today's records load.
     */
    protected void goToNextDay() {
        if (dayNavigable) {
            currentDate = DateTime.nextDay(currentDate);
            // Using >= 0 instead of == 0 also resets any date beyond today to todayDate.
            if (DateTime.parseDate(currentDate, dateFormat).getTime() - DateTime.parseDate(todayDate, dateFormat).getTime() >= 0) {
                dayNavigable = false;
                currentDate = todayDate;
                setAddButtonVisible(false);
            }
            showDate(currentDate);
            loadHistory();
        }
    }

    /**
     * There is no lower bound, so the user can step back indefinitely; each step re-enables
     * forward navigation.
     */
    protected void goToPreviousDay() {
        setAddButtonVisible(true);
        dayNavigable = true;
        currentDate = DateTime.minusDays(currentDate, 1);
        showDate(currentDate);
        loadHistory();
    }

    public void showDate(String date) {
        // Only changes the displayed text: a "yyyy-M-d" value is shown as "yyyy/M/d", while
        // currentDate keeps the dashed form.
        if (date.contains("-")) {
            date = date.replaceAll("-", "/");
        }
        dateText.setText(date);
    }

    @NotProguard
    private void loadHistory() {
        emptyView.showLoading();
        // The same date is passed as start and end, giving a one-day range whose two ends become
        // the begin and end params below.
        String[] dateRange = DateTime.getDateRange(currentDate, currentDate);
        String apiName = "/v1/app/chairdressing/skinMeasure/getHistorySkinDataByday";
        // Past days are cached for 30 days, today only briefly
        long cacheTime = isViewingPastDate() ? 60 * 60 * 24 * 30L : 10L;
        // The key includes the day's range, this class name and the device id, so each day of each
        // device keeps its own cache entry.
        String cacheKey = Utils.buildCacheKey(apiName, dateRange[0], dateRange[1], getClass().getName() + "_" + deviceId);
        // The request params use the same range ends and device id as the cache key, so a cached
        // answer always belongs to the requested day and device.
        HetHttp.get(apiName)
                .params("measureDateBeginNew", dateRange[0])
                .params("measureDateEndNew", dateRange[1])
                .params("deviceId", deviceId)
                .cacheMode(CacheMode.FIRSTCACHE)
                .cacheKey(cacheKey)
                .cacheTime(cacheTime)
                .execute(new SimpleCallBack<CacheResult<List<SkinRecordItem>>>() {
                    @Override
                    public void onError(ApiException e) {
                        emptyView.showError();
                    }

                    @Override
                    public void onSuccess(CacheResult<List<SkinRecordItem>> response) {
                        // A missing response or list counts as an error, not as an empty day.
                        if (response == null || response.data == null) {
                            emptyView.showError();
                            return;
                        }
                        if (response.data.isEmpty()) {
                            emptyView.showEmpty();
                        } else {
                            // The adapter is only replaced on non-empty data; the empty and error
                            // branches leave its previous rows in place and rely on the EmptyView
                            // state.
                            adapter.setListAll(response.data);
                            emptyView.showContent();
                        }
                    }
                });
    }

    /**
     * A plain string comparison is enough because the forward paths clamp to todayDate itself, so
     * any mismatch means an earlier day.
     */
    protected boolean isViewingPastDate() {
        return !currentDate.equals(todayDate);
    }

    private void showDatePicker() {
        // A new builder is made on each open; keeping it in a field lets the selection listener
        // dismiss it.
        popupBuilder = new CommonPopupWindow.Builder(mContext).setBackgroundAlpha(0.4f);
        // The picker is seeded with the device and the shown date and loads its data before it is
        // displayed.
        SkinDateDialogView contentView = new SkinDateDialogView(mContext).setDeviceId(deviceId).setDate(currentDate);
        contentView.loadData();
        contentView.setOnSelectDateListener(new SkinDateDialogView.OnSelectDateListener() {
            @Override
            public void onSelectDate(String date) {
                currentDate = date;
                // Same clamp as goToNextDay, but the else branch also re-enables forward
                // navigation, since a picked past date can be several days back.
                if (DateTime.parseDate(currentDate, dateFormat).getTime() - DateTime.parseDate(todayDate, dateFormat).getTime() >= 0) {
                    dayNavigable = false;
                    currentDate = todayDate;
                    setAddButtonVisible(false);
                } else {
                    setAddButtonVisible(true);
                    dayNavigable = true;
                }
                showDate(currentDate);
                loadHistory();
                // Dismissed only after the new day's load has started.
                popupBuilder.dismiss();
            }
        });
        popupBuilder.setContentView(contentView).show(dateText);
    }
}

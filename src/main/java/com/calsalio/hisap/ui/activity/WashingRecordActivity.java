/*
 * Shows a device's washing history as a paged list, with water and power totals in a header,
 * loading 20 records per page from the wash API. initData reads the device id from the intent and
 * wires pull-to-refresh and load-more to loadPage. Both paths share the page counter, the pager
 * from the last response and the records list. Successful responses go to onDataLoaded, which
 * updates the totals, replaces or appends the adapter's items by mode and switches between the
 * list and the empty view. Failures go to onLoadError, which rolls the page counter back.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.WashApi;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.PagerBean;
import com.calsalio.hisap.model.WashBean;
import com.calsalio.hisap.model.WashNaviPageBean;
import com.calsalio.hisap.model.WashRecordBean;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshFooter;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;
import com.calsalio.ui.sdk.CommonToast;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class WashingRecordActivity extends BaseActivity {
    XRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView waterTotalView;
    private TextView powerTotalView;
    private MyAdapter adapter;

    private String deviceId;
    /**
     * Pager from the latest successful response; while it is still null, load-more goes ahead and
     * requests the next page.
     */
    PagerBean pager;
    /**
     * One-based page number sent to the API; reset to 1 on refresh, incremented before a load-more
     * request and decremented again if that request fails.
     */
    int page = 1;
    /**
     * Holds the list from the latest response; the adapter gets a copy of it on refresh and the
     * list itself on load-more.
     */
    private List<WashRecordBean> records = new ArrayList<>();
    /**
     * Passed through loadPage to onDataLoaded to choose between replacing and appending the
     * adapter's items.
     */
    private final int refreshMode = 1;
    private final int loadMoreMode = 2;
    // Display names of the washing programs, indexed by mode - 1
    private static int[] modeNameIds = new int[] { R.string.standard, R.string.speediness, R.string.mightiness, R.string.wool, R.string.chemical_fiber, R.string.cowboy, R.string.cotton_ramie, R.string.bionic, R.string.clothes, R.string.underwear };

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_washing_record, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.washing_record));
        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_record);
        DeviceBean device = (DeviceBean) getIntent().getSerializableExtra("device_bean");
        // The extra is read without a null check, so the activity must be started with a
        // DeviceBean under this key.
        deviceId = device.getDeviceId();

        recyclerView = (XRecyclerView) findViewById(R.id.washing_record_list);
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_washing_record, null);
        waterTotalView = (TextView) headerView.findViewById(R.id.water_consumption);
        powerTotalView = (TextView) headerView.findViewById(R.id.power_consumption);
        recyclerView.addHeaderView(headerView);

        recyclerView.setRefreshHeader(new MyRefreshHeader(this));
        recyclerView.setLoadingMoreFooter(new MyRefreshFooter(this));
        RecyclerViewManager recyclerViewManager = new RecyclerViewManager();
        // The view returned by the manager is stored back into the field, so the listener, adapter
        // and later calls all use it.
        recyclerView = recyclerViewManager.setupLinearXRecyclerView(this,recyclerView, true, true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Waits 1.5 s, then resets to page 1 and reloads.
                new Handler().postDelayed(() -> refreshData(),1500);
            }

            void refreshData() {
                page = 1;
                loadPage(refreshMode);
            }

            @Override
            public void onLoadMore() {
                // When the pager reports no next page, a toast is shown and the footer is closed
                // without sending a request; for example, after page 3 of 3 no fourth request is
                // made.
                if (pager!=null&&!pager.isHasNextPage()){
                    CommonToast.showToast(WashingRecordActivity.this,getString(R.string.pot_no_more_con));
                    recyclerView.loadMoreComplete();
                } else {
                    new Handler().postDelayed(() -> loadMoreData(), 1500);
                }
            }

            void loadMoreData() {
                page++;
                loadPage(loadMoreMode);
            }
        });

        adapter = new MyAdapter(this);
        recyclerView.setAdapter(adapter);
        // The adapter starts with the empty records list until the first response replaces its
        // contents.
        adapter.setListAll(records);
        loadPage(refreshMode);
        showDialog(getString(R.string.data_getting));
    }
    private void loadPage(int mode) {
        // The mode is captured in the callback so the shared result handler knows whether to
        // replace or append.
        WashApi.getInstance().getWashingList(deviceId, page, 20).subscribe(
                result -> onDataLoaded(mode,result),
                throwable -> onLoadError(throwable)
        );
    }

    final void onDataLoaded(int mode,ApiResult result) {
        hideDialog();
        if (records != null) {
            records.clear();
        }
        WashBean data = (WashBean) result.getData();
        // The totals are rewritten on every successful response, load-more ones included.
        waterTotalView.setText(String.valueOf(data.getWaterConsumeTotal()) + "L");
        powerTotalView.setText(String.valueOf(data.getPowerTotal()) + getString(R.string.degree));

        WashNaviPageBean pagerList = data.getMarvellWashNaviPage();
        pager = pagerList.getPager();
        records = pagerList.getList();
        if (mode==refreshMode){
            // A copy, since the next response clears records in place.
            adapter.setListAll(new ArrayList<>(records));
        }else if (mode==loadMoreMode){
            // The list loaded by this response is appended 750 ms later. The size check below runs
            // before the append.
            final List<WashRecordBean> loaded = records;
            new Handler().postDelayed(() -> adapter.addItemsToLast(loaded),750);
        }
        // An empty adapter shows the empty view; both branches go through updateListVisibility,
        // which also ends the refresh animation.
        if (adapter.getList().size()==0){
            updateListVisibility(2);
        } else {
            updateListVisibility(1);
        }
    }

    private void onLoadError(Throwable throwable) {
        hideDialog();
        // Undoes the increment from a failed load-more so that a retry asks for the same page; for
        // example, a failed request for page 3 drops back to 2, and the next load-more requests 3
        // again. A failed refresh stays at 1.
        if (page > 1) {
            page--;
        }
        // Both indicators are stopped because the failed request could have come from either
        // gesture.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if (throwable instanceof SocketTimeoutException) {
            // Only timeouts call timeOutFinish; other errors just end the loading indicators.
            timeOutFinish();
        }
    }

    // status 1 shows the list, anything else shows the empty view
    private void updateListVisibility(int status) {
        recyclerView.refreshComplete();
        if (status==1){
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    class MyAdapter extends HelperRecyclerViewAdapter<WashRecordBean> {

        public MyAdapter(Context context) {
            super(context, R.layout.item_washing_record);
        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, WashRecordBean item) {
            bindRecord(viewHolder, position, item);
        }

        protected void bindRecord(HelperRecyclerViewHolder holder, int position,
                final WashRecordBean record
        ) {
            // Modes are one-based, so mode 1 maps to index 0 (standard) and mode 10 to index 9;
            // the mode must lie between 1 and 10 to index the ten names.
            int modeId = modeNameIds[record.getMode()-1];
            // Temperature and power both use the degree string as their unit, water uses litres
            // and the used time is shown in minutes.
            holder.setText(R.id.program, getString(modeId))
                    .setText(R.id.average_water_temperature, String.valueOf(record.getWaterTemp()) + getString(R.string.degree))
                    .setText(R.id.single_power, String.valueOf(record.getPower()) + getString(R.string.degree))
                    .setText(R.id.single_water, String.valueOf(record.getWaterConsume()) + getString(R.string.litre))
                    .setText(R.id.starting_time, record.getStartTime())
                    .setText(R.id.used_time, String.valueOf(record.getUseTime()) + "min");
        }

    }

}

/*
 * Shows the alarm records of one device, passed in the intent as "device_bean", as a list with
 * pull-to-refresh and load-more. It first fetches the device's alarm properties, and only when
 * that list is non-empty does it request record pages of 20 from AlarmApi. Each record is a JSON
 * object keyed by property name; every property whose value is 1 becomes one AlarmDesc row with
 * that property's description, solution text and the record's record_time. pageIndex and pager are
 * shared by the two listeners and the response handlers, and a failed first load or refresh
 * switches the screen to its empty view.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.hisap.R;
import com.calsalio.hisap.api.AlarmApi;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.AlarmDesc;
import com.calsalio.hisap.model.PagerBean;
import com.calsalio.hisap.model.PropertyBean;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshFooter;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.hisap.utils.DateUtil;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>报警记录<p/>
 */

public class AlarmRecordActivity extends BaseActivity {
    XRecyclerView xRecyclerView;
    private MyAdapter adapter;
    private LinearLayout emptyView;

    /**
     * Page numbers start at 1: refresh resets to 1, load more increments before its request, and
     * handleAlarmError decrements again on failure so the same page is asked for on the next pull.
     */
    int pageIndex = 1;

    /*报警数据列表**/
    private List<AlarmDesc> alarmList = new ArrayList<>();
    /*报警属性列表**/
    private List<PropertyBean> propertyList = new ArrayList<>();

    private String deviceId;

    /**
     * Each request is tagged with one of these so the handlers know whether to replace the adapter
     * list or append to it, and which spinner to stop.
     */
    private final int refreshType = 1;
    private final int loadMoreType = 2;

    /**
     * Paging info from the latest response; while it is still null, onLoadMore requests the next
     * page anyway.
     */
    PagerBean pager;

    @Override
    protected View initView(LayoutInflater inflater) {
        return View.inflate(this, R.layout.activity_alarm_record, null);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getString(R.string.alarm_record));

        emptyView = (LinearLayout) findViewById(R.id.ll_no_record);
        // The intent must carry a DeviceBean under "device_bean"; its id is used by every request
        // made here.
        deviceId = ((DeviceBean) getIntent().getSerializableExtra("device_bean")).getDeviceId();

        xRecyclerView = (XRecyclerView) findViewById(R.id.alarm_record_list);
        // The field is reassigned with the result of setupLinearXRecyclerView, so later calls go
        // to the view it returns.
        xRecyclerView = new RecyclerViewManager().setupLinearXRecyclerView(this, xRecyclerView, true, true);

        xRecyclerView.setRefreshHeader(new MyRefreshHeader(this));
        xRecyclerView.setLoadingMoreFooter(new MyRefreshFooter(this));
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Both listeners wait 1500 ms before acting, so the header or footer stays visible
                // at least that long.
                new Handler().postDelayed(() -> {
                    pageIndex = 1;
                    loadAlarmData(refreshType);
                }, 1500L);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(() -> {
                    // Only a known last page stops paging; in that case the footer is closed and
                    // no request is made.
                    if (pager != null && !pager.isHasNextPage()) {
                        xRecyclerView.loadMoreComplete();
                    } else {
                        pageIndex++;
                        loadAlarmData(loadMoreType);
                    }

                }, 1500L);

            }
        });
        adapter = new MyAdapter(this);
        xRecyclerView.setAdapter(adapter);
        adapter.setListAll(alarmList);

        // Properties must arrive before any record page, since loadAlarmData returns at once while
        // propertyList is empty; the loading dialog stays up until a handler calls hideDialog.
        loadAlarmProperty();
        showDialog();
    }

    private void loadAlarmProperty() {
        AlarmApi.getInstance()
                .getAllErrorProperty(deviceId)
                .subscribe(result -> handlePropertyResult(result), throwable -> handlePropertyError(throwable)
                );
    }

    private void handlePropertyResult(ApiResult apiResult) {
        // A null or empty property list means no alarm type can match, so no record page is
        // requested and the empty view is shown.
        propertyList = (List<PropertyBean>) apiResult.getData();
        if (propertyList != null && propertyList.size() > 0) {
            loadAlarmData(refreshType);
        } else {
            hideDialog();
            updateViewState(2);
        }
    }

    private void handlePropertyError(Throwable throwable) {
        hideDialog();
        updateViewState(2);
        // On a timeout the screen shows a toast and closes; any other error just leaves the empty
        // view.
        if (throwable instanceof SocketTimeoutException) {
            timeOutFinish();
        }
    }

    private void loadAlarmData(int type) {
        if (propertyList == null || propertyList.size() == 0) {
            return;
        }

        // Requests page pageIndex with 20 records per page.
        AlarmApi.getInstance().getAllErrorData(deviceId, pageIndex, 20)
                .subscribe(result -> handleAlarmData(type, result), throwable -> handleAlarmError(type, throwable));

    }

    private void handleAlarmData(int type, ApiResult result) {
        hideDialog();
        if (type == refreshType) {
            xRecyclerView.refreshComplete();
        }
        // alarmList holds only the rows built from the latest response, in a new list each time
        // (the adapter keeps the list it is given). It is filled here and then set into, or
        // appended to, the adapter.
        alarmList = new ArrayList<>();
        JsonObject object = (JsonObject) result.getData();
        JsonObject pagerObject = object.getAsJsonObject("pager");
        JsonArray listArray = object.getAsJsonArray("list");
        // pager is replaced on every successful response, including load-more pages, so the
        // next-page check always uses the latest one.
        pager = GsonUtil.getInstance().toObject(pagerObject.toString(), PagerBean.class);

        if (listArray != null) {
            int listSize = listArray.size();
            int propertySize = propertyList.size();

            // Example: with properties A and B, a record {"A":1,"B":0,"record_time":t} gives one
            // row for A, and {"A":1,"B":1} gives two rows sharing time t. Records with no flagged
            // property give nothing, so 20 records can yield more or fewer than 20 rows.
            for (int i = 0; i < listSize; i++) {
                JsonObject oldObject = (JsonObject) listArray.get(i);
                for (int j = 0; j < propertySize; j++) {
                    PropertyBean property = propertyList.get(j);
                    JsonElement alarm = oldObject.get(property.getProperty());

                    // Only a value of exactly 1 counts; properties missing from the record are
                    // skipped.
                    if (alarm != null && alarm.getAsInt() == 1) {
                        AlarmDesc desc = new AlarmDesc();
                        desc.setAlarmName(property.getPropertyDesc());
                        desc.setAlarmSol(property.getPropertySol());
                        JsonElement time = oldObject.get("record_time");
                        if(time != null){
                            desc.setTime(time.getAsLong());
                        }

                        alarmList.add(desc);
                    }
                }
            }

            if (alarmList.size() > 0) {
                if (type == refreshType) {
                    adapter.setListAll(alarmList);
                    // Load more stays possible only while pager reports a next page.
                    xRecyclerView.setLoadingMoreEnabled(pager != null && pager.isHasNextPage());
                }else if(type == loadMoreType){
                    // The append runs 750 ms later, with the rows of this response.
                    final List<AlarmDesc> rows = alarmList;
                    new Handler().postDelayed(() -> {
                        appendAlarmList(rows);
                    },750L);
                }
                updateViewState(1);
            }

            // A page that yields no rows leaves the adapter as it was; the empty view appears only
            // if the adapter still holds nothing.
            if(adapter.getList().size() == 0){
                updateViewState(2);
            }
        }
        // With no rows to append, nothing is posted for this page, so the load-more footer is
        // closed here instead.
        if (type == loadMoreType && alarmList.size() == 0) {
            xRecyclerView.loadMoreComplete();
        }

    }

    /**
     * Adds the rows after the ones already shown, then re-checks with the latest pager whether
     * load more stays enabled.
     */
    final void appendAlarmList(List<AlarmDesc> rows){
        adapter.addItemsToLast(rows);
        xRecyclerView.setLoadingMoreEnabled(pager != null && pager.isHasNextPage());
    }

    private void handleAlarmError(int type, Throwable throwable) {
        hideDialog();
        if(type == refreshType){
            updateViewState(2);
        }else{
            pageIndex--;
            xRecyclerView.loadMoreComplete();
        }
        if (throwable instanceof SocketTimeoutException) {
            timeOutFinish();
        }
    }

    /**
     * Type 1 shows the list and any other value shows the empty view; either way the refresh
     * header is stopped first.
     */
    private void updateViewState(int type) {
        xRecyclerView.refreshComplete();
        if(type == 1){
            xRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }else {
            xRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds each AlarmDesc to item_alarm_record: name, solution text and time.
     */
    class MyAdapter extends HelperRecyclerViewAdapter<AlarmDesc> {

        public MyAdapter(Context context) {
            super(context, R.layout.item_alarm_record);
        }

        @Override
        protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, AlarmDesc item) {
            bindAlarmItem(viewHolder, position, item);
        }

        protected void bindAlarmItem(HelperRecyclerViewHolder viewHolder, final int position, AlarmDesc item) {
            viewHolder.setText(R.id.alarm_item_type, item.getAlarmName());
            viewHolder.setText(R.id.alarm_item_desc, item.getAlarmSol());

            // The stored timestamp is shown as yyyy-MM-dd HH:mm.
            String time = DateUtil.formatTimestamp(item.getTime(),"yyyy-MM-dd HH:mm");
            viewHolder.setText(R.id.alarm_item_time,DateUtil.reformatDate(time,"yyyy-MM-dd HH:mm","yyyy-MM-dd HH:mm"));
        }
    }
}

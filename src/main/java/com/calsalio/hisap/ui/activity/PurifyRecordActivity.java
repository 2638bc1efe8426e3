/*
 * Shows one device's purification history as a horizontal list that loads page by page from
 * PurifyRecordApi, and clears the history after a confirmation dialog. initData binds the adapter
 * to the shared mRecords list and requests page 1. Each later page is requested when a scroll
 * settles with the leftmost item fully visible. Every response puts its page at the front of
 * mRecords, advances mPage and stores the server's total, which updateViewState uses to choose
 * between the empty view and the list.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.PurifyRecordAdapter;
import com.calsalio.hisap.api.PurifyRecordApi;
import com.calsalio.hisap.model.PurifyRecordDataModel;
import com.calsalio.hisap.model.PurifyRecordModel;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurifyRecordActivity extends BaseActivity {

    private static final String TAG = PurifyRecordActivity.class.getSimpleName();
    private static final String DEVICE_ID_KEY = "device_id";

    public static void start(Context context, String deviceId) {
        Intent intent = new Intent(context, PurifyRecordActivity.class);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        context.startActivity(intent);
    }

    /**
     * The adapter holds this same instance, so it is only cleared and refilled in place, and each
     * change is followed by an adapter notification.
     */
    private ArrayList<PurifyRecordModel> mRecords = new ArrayList<>();
    private PurifyRecordAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private View mEmptyView;// 没有净化记录的缺省图
    private View mDataView;
    /**
     * Next page to request: starts at 1, goes up after each successful load and returns to 1 after
     * a clear.
     */
    private int mPage = 1;// 净化记录的页数
    /**
     * Stays at -1 until the first response arrives, which keeps the scroll check itemCount <
     * mTotalRows false so no page is requested early; a clear sets it to 0.
     */
    private int mTotalRows = -1;// 净化记录的总条数

    private String mDeviceId = "";
    private View mLeftArrowView;
    private View mRightArrowView;

    @Override
    protected View initView(LayoutInflater inflater) {
        View intiview = View.inflate(this, R.layout.activity_purify_record, null);
        mRecyclerView = (RecyclerView) intiview.findViewById(R.id.rcyl_activity_desay_history);
        mRecyclerView.setHasFixedSize(true);
        mEmptyView = intiview.findViewById(R.id.rl_activity_purifier_history_none);
        mDataView = intiview.findViewById(R.id.ll_activity_purifier_history_data);
        mLeftArrowView = intiview.findViewById(R.id.lv_activity_desay_history_left);
        mRightArrowView = intiview.findViewById(R.id.lv_activity_desay_history_right);
        // If this is empty, loadRecords and deleteAllRecords do nothing and show no dialog.
        mDeviceId = getIntent().getExtras().getString(DEVICE_ID_KEY);
        return intiview;
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleView.setTitleText(getResources().getString(R.string.detail_record_purify));
        mTitleView.setRightText(getResources().getString(R.string.str_aty_purify_record_clear), (v) -> onClearButtonClick(v));
        mAdapter = new PurifyRecordAdapter(getLayoutInflater(), mRecords, this);
        mRecyclerView.setAdapter(mAdapter);
        // Stacked from the end, so the newest records show at the right edge, and older pages,
        // inserted at position 0, lie to the left.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setStackFromEnd(true);
        loadRecords();
    }

    private void onClearButtonClick(View v) {
        showClearConfirmDialog();
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The left arrow hides once position 0 is visible. The right arrow hides when the
                // visible count plus the first position reaches the item count, e.g. 5 visible
                // from position 10 of 15.
                int visibleItemCount = mLayoutManager.getChildCount();
                int itemCount = mLayoutManager.getItemCount();
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                mLeftArrowView.setVisibility(firstVisibleItemPosition == 0 ? View.INVISIBLE : View.VISIBLE);
                mRightArrowView.setVisibility(visibleItemCount + firstVisibleItemPosition != itemCount ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int itemCount = mLayoutManager.getItemCount();
                    int firstCompleteVisibleItemPosition = mLayoutManager
                            .findFirstCompletelyVisibleItemPosition();
                    // 如果第一个完全可见的条目是第一个,且已加载的条数小于记录总数,则加载下一页
                    if (firstCompleteVisibleItemPosition == 0 && itemCount < mTotalRows) {
                        loadRecords();
                    }
                }
            }
        });
    }

    /**
     * Asks for page mPage with 15 rows per page; the result handler and the error handler each
     * hide the progress dialog.
     */
    private void loadRecords() {
        if (!TextUtils.isEmpty(mDeviceId)) {
            showDialog();
            PurifyRecordApi.getInstance().getPurifyHistory(15, mPage, mDeviceId).subscribe(apiResult -> {
                handleRecordsResult(apiResult);
            }, throwable -> {
                handleLoadError(throwable);
            });
        }
    }

    private void handleRecordsResult(ApiResult apiResult) {
        hideDialog();
        // count is the size of the page just received, which addRecords puts at the front, hence
        // the insert notice at index 0 followed by a change notice over the whole list.
        List<PurifyRecordModel> recoreList = ((PurifyRecordDataModel) apiResult.getData()).getList();
        int count = recoreList.size();
        addRecords(recoreList);
        mAdapter.notifyItemRangeInserted(0, count);
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
        mPage++;
        // Read again from every response, so loading stops once the item count reaches it; a total
        // of 40 stops after pages of 15, 15 and 10.
        mTotalRows = ((PurifyRecordDataModel) apiResult.getData()).getPager().getTotalRows();
        updateViewState();
    }

    private void handleLoadError(Throwable t) {
        t.printStackTrace();
        CommonToast.showToast(this, handleException(t));
        hideDialog();
    }

    /**
     * Places the new page, reversed, in front of the existing records: existing [a, b] and new [c,
     * d] give [b, a], then [b, a, c, d], then [d, c, a, b]. A null or empty page leaves mRecords
     * as it is.
     */
    private void addRecords(List<PurifyRecordModel> recoreList) {
        if (recoreList != null && recoreList.size() != 0) {
            ArrayList<PurifyRecordModel> list = new ArrayList<PurifyRecordModel>(mRecords);
            Collections.reverse(list);
            list.addAll(recoreList);
            Collections.reverse(list);
            mRecords.clear();
            mRecords.addAll(list);
        }
    }

    private void deleteAllRecords() {
        if (!TextUtils.isEmpty(mDeviceId)) {
            showDialog();
            PurifyRecordApi.getInstance().cleanPurifyHistory(mDeviceId).subscribe(apiResult -> {
                handleClearSuccess(apiResult);
            }, throwable -> {
                handleClearError(throwable);
            });
        }
    }

    private void handleClearSuccess(ApiResult apiResult) {
        hideDialog();
        CommonToast.showToast(PurifyRecordActivity.this, getString(R.string.str_aty_purify_record_clear_success));
        mRecords.clear();
        mAdapter.notifyDataSetChanged();
        mPage = 1;
        // A total of 0 shows the empty view, and no item count is below 0, so scrolling cannot
        // trigger a load.
        mTotalRows = 0;
        updateViewState();
    }

    private void handleClearError(Throwable t) {
        t.printStackTrace();
        CommonToast.showToast(this, handleException(t));
        hideDialog();
    }

    private void updateViewState() {
        // Any total below 1, including the initial -1, counts as empty: the clear label turns grey
        // and the empty view replaces the list.
        boolean isEmpty = (mTotalRows < 1);
        mTitleView.setRightTextColor(isEmpty ? getResources().getColor(R.color.grav_me) : getResources().getColor(R.color.white));
        mTitleView.setRightText(getResources().getString(R.string.str_aty_purify_record_clear), (view) -> onClearMenuClick(view));
        mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mDataView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void onClearMenuClick(View view) {
        showClearConfirmDialog();
    }

    /**
     * The delete request starts only from the confirm callback; cancel just closes the dialog.
     */
    private void showClearConfirmDialog() {
        showDialog(getString(R.string.str_aty_purify_record_dialog_clear_title),
                getString(R.string.str_aty_purify_record_dialog_clear_content),
                getString(R.string.str_aty_purify_record_dialog_clear_confirm),
                new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onCancelClick() {
                        dismissDialog();
                    }

                    @Override
                    public void onConfirmClick(String... parms) {
                        deleteAllRecords();
                        dismissDialog();
                    }
                });
    }
}

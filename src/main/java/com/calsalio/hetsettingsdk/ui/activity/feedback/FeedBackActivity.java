/*
 * Shows the user's feedback entries page by page, with pull-to-refresh, load-more, swipe-to-delete
 * and a button to add new feedback. initView builds the empty-state view, the recycler and its
 * listeners, then starts a first load in refresh mode. Every full reload sets page back to 1
 * before calling loadFeedbacks: pull refresh, a successful delete, a "FEEDBACK_UPDATE" event and a
 * tap on the empty-state hint. loadFeedbacks checks the network, requests a page of 10 and passes
 * the mode on to onFeedbacksLoaded or onLoadFailed, which update the adapter and the empty
 * container. The event subscription made in initView is removed in onDestroy under the same key.
 */
package com.calsalio.hetsettingsdk.ui.activity.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.AppTools;
import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.hetsettingsdk.R;
import com.calsalio.hetsettingsdk.adapter.FeedbackAdapter;
import com.calsalio.hetsettingsdk.api.FeedbackApi;
import com.calsalio.hetsettingsdk.bean.FeedbackBean;
import com.calsalio.hetsettingsdk.bean.FeedbackListBean;
import com.calsalio.hetsettingsdk.ui.activity.HetSettingBaseActivity;
import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.nulldataview.CommonNullDataView;
import com.calsalio.ui.sdk.nulldataview.INullDataView;
import com.calsalio.ui.sdk.nulldataview.NullDataViewListener;
import com.calsalio.ui.sdk.nulldataview.NullDataViewManager;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * @des desc 问题反馈界面
 */
public class FeedBackActivity extends HetSettingBaseActivity implements NullDataViewListener {

    SwipeMenuRecyclerView recyclerView;
    FeedbackAdapter feedbackAdapter;
    FeedbackListBean listBean;
    /**
     * Page number, counting from 1. It is raised before a load-more request and lowered again when
     * that request cannot be sent or fails, so the next attempt asks for the same page.
     */
    int page = 1;
    /**
     * Mode flags passed through loadFeedbacks to its callbacks: refresh replaces the list,
     * load-more appends to it.
     */
    private final int refreshMode = 1;
    private final int loadMoreMode = 2;
    /**
     * Set from each response, so it holds only the page received last.
     */
    private List<FeedbackBean> feedbacks;

    private INullDataView nullDataView;
    private FrameLayout emptyContainer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    public static void start(Activity context, ArrayList<DeviceBean> devices) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceList", devices);
        AppTools.startForwardActivity(context, FeedBackActivity.class, bundle, false);

    }

    @Override
    public void initView() {

        super.initView();

        setTitle(getString(R.string.common_setting_feedback));
        setupTopBar();
        addRightText(getString(R.string.common_setting_add), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device list is read at click time and passed on unchanged to the add screen.
                ArrayList<DeviceBean> devices = (ArrayList<DeviceBean>) getIntent().getSerializableExtra("deviceList");
                FeedbackAddActivity.start(FeedBackActivity.this, devices);
            }
        });


        /**容器布局来管理本地加载流程**/
        emptyContainer = findViewById(R.id.fl_empty_container);
        // The factory view is only used if it is a real View, and the factory already received
        // this listener. Otherwise a CommonNullDataView is built and given the listener by hand.
        nullDataView = NullDataViewManager.getInstance().createView(context, this);
        if (nullDataView == null || !(nullDataView instanceof View)) {
            CommonNullDataView commonNullDataView = new CommonNullDataView(context);
            commonNullDataView.setNullDataViewListener(this);
            nullDataView = commonNullDataView;
            emptyContainer.addView((View) nullDataView);
        } else {
            emptyContainer.addView((View) nullDataView);
        }

        feedbacks = new ArrayList<>();
        recyclerView = findViewById(R.id.feedback_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setSwipeDirection(1);

        // The manager's custom header and footer are used only when it supplies them; otherwise
        // the recycler keeps its own.
        if (RefreshLoadingManager.getInstance().getRefreshHeader(this) != null) {
            recyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getInstance().getRefreshHeader(this));
        }
        if (RefreshLoadingManager.getInstance().getLoadingFooter(this) != null) {
            recyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getInstance().getLoadingFooter(this));
        }
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Both refresh and load-more wait 1500 ms on the main thread before requesting
                // data.
                new Handler().postDelayed(this::refreshData, 1500);
            }

            void refreshData() {
                page = 1;
                loadFeedbacks(refreshMode);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(this::loadMore, 1500);
            }

            void loadMore() {
                // Loads the next page when no response has arrived yet, the response has no pager,
                // or the pager reports more pages. Otherwise it only stops the loading footer.
                // Example: page 2 with hasNextPage true requests page 3.
                if (null == listBean || null == listBean.getPager() || listBean.getPager().isHasNextPage()) {
                    page++;
                    loadFeedbacks(loadMoreMode);
                } else {
                    recyclerView.loadMoreComplete();
                }
            }
        });

        feedbackAdapter = new FeedbackAdapter(this);
        recyclerView.setAdapter(feedbackAdapter);
        feedbackAdapter.setListAll(feedbacks);
        feedbackAdapter.setOnItemClickListener((view, item, pos) -> {
            Intent intent = new Intent(FeedBackActivity.this, FeedbackDetailActivity.class);
            intent.putExtra("feedbackBean", item);
            startActivity(intent);
        });
        feedbackAdapter.setSwipeMenuClickListener(new FeedbackAdapter.ISwipeMenuClickListener() {
            @Override
            public void onDeleteClick(final FeedbackBean bean, int position) {
                // After a successful delete the item is removed locally and page 1 is fetched
                // again; a failure only shows a toast.
                FeedbackApi.getInstance().deleteFeedback(bean.getFeedbackId())
                        .subscribe(v -> onDeleteSucceeded(bean, v), this::onDeleteFailed);
            }

            private void onDeleteSucceeded(FeedbackBean bean, ApiResult v) {
                if (feedbackAdapter != null) {
                    feedbackAdapter.remove(bean);
                    feedbackAdapter.notifyDataSetChanged();
                }
                CommonToast.showMessage(FeedBackActivity.this, getString(R.string.common_setting_delete_success));
                //删除后重新拉取一次
                page = 1;
                loadFeedbacks(refreshMode);
            }

            private void onDeleteFailed(Throwable e) {
                CommonToast.showMessage(FeedBackActivity.this, getString(R.string.common_setting_delete_fail));
            }
        });

        // Header view added above the rows as a divider.
        View divViewActual = View.inflate(this, R.layout.item_divider, null);
        recyclerView.addHeaderView(divViewActual);

        // Each outcome of loadFeedbacks calls hideLoading, so this indicator always goes away.
        showLoading(getString(R.string.common_setting_data_getting));

        loadFeedbacks(refreshMode);

        registerSubscribe();
    }

    private void registerSubscribe() {
        // Another screen can post "FEEDBACK_UPDATE" to make this list reload from page 1.
        RxManage.getInstance().register("FEEDBACK_UPDATE", o -> {
            onFeedbackUpdated(o);
        });
    }

    private void onFeedbackUpdated(Object o) {
        page = 1;
        loadFeedbacks(refreshMode);
    }

    private void loadFeedbacks(int loadMode) {

        // Without a network, load-more undoes its page increment (3 back to 2) and shows a toast.
        // A refresh instead shows the hint in the empty container, where a tap calls
        // onHintClicked.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            if (loadMode == loadMoreMode) {
                page--;
                CommonToast.showToast(this, getString(R.string.cb_no_network));
            } else {
                emptyContainer.setVisibility(View.VISIBLE);
                nullDataView.showHint(getString(R.string.cb_no_network));
            }
            hideLoading();
            return;
        }
        // Page size is fixed at 10.
        FeedbackApi.getInstance().getFeedbackList(page, 10)
                .subscribe(v -> onFeedbacksLoaded(loadMode, v), e -> onLoadFailed(loadMode, e));
    }

    private void onFeedbacksLoaded(int loadMode, ApiResult v) {
        hideLoading();
        recyclerView.refreshComplete();
        // listBean is replaced on load-more as well, so loadMore's hasNextPage check always looks
        // at the newest page.
        listBean = (FeedbackListBean) v.getData();
        // A null response or an empty list in refresh mode opens the add-feedback screen and
        // closes this one. This happens on a first visit with no feedback, or after deleting the
        // last entry. In load-more mode the response is ignored.
        if (listBean == null || (listBean.getList() != null && listBean.getList().size() == 0)) {
            if (loadMode == refreshMode) {
                ArrayList<DeviceBean> devices = (ArrayList<DeviceBean>) getIntent().getSerializableExtra("deviceList");
                FeedbackAddActivity.start(this, devices);
                finish();
            }
            return;
        }
        // feedbacks now holds only the latest page, not the whole list.
        feedbacks = listBean.getList();
        if (feedbacks != null) {
            if (loadMode == refreshMode) {
                feedbackAdapter.setListAll(feedbacks);
                recyclerView.setLoadingMoreEnabled(listBean.getPager().isHasNextPage());
            } else if (loadMode == loadMoreMode) {
                final FeedbackListBean pageBean = listBean;
                // The page is captured in pageBean so the append 750 ms later uses this response
                // even if listBean has changed by then.
                new Handler().postDelayed(() -> appendFeedbacks(pageBean), 750);
            }

            // This check runs before any delayed append, so in load-more mode it sees the list as
            // it was before the new page arrives.
            if (feedbackAdapter.getList().size() > 0) {
                emptyContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyContainer.setVisibility(View.VISIBLE);
                nullDataView.showMessage(getString(R.string.common_setting_no_record));
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends a loaded page and turns load-more off once the pager reports no next page.
     */
    final void appendFeedbacks(FeedbackListBean pageBean) {
        feedbackAdapter.addItemsToLast(pageBean.getList());
        recyclerView.setLoadingMoreEnabled(pageBean.getPager().isHasNextPage());
    }


    private void onLoadFailed(int loadMode, Throwable e) {

        hideLoading();
        // A failed refresh hides the list and shows an error in the empty container. A failed
        // load-more keeps the list shown and only undoes its page increment.
        if (loadMode != loadMoreMode) {
            emptyContainer.setVisibility(View.VISIBLE);
            nullDataView.showMessage(getString(R.string.common_setting_get_data_fail));
            recyclerView.setVisibility(View.GONE);
        }
        if (loadMode == loadMoreMode) {
            page--;
        }
        recyclerView.refreshComplete();
        // A socket timeout goes to the base activity's showTimeoutAndFinish, on top of the
        // handling above.
        if (e instanceof SocketTimeoutException) {
            showTimeoutAndFinish();
        }

    }

    @Override
    public void onHintClicked() {
        // Tapping the empty-state hint retries from the first page.
        page = 1;
        loadFeedbacks(refreshMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxManage.getInstance().unregister("FEEDBACK_UPDATE");
    }
}

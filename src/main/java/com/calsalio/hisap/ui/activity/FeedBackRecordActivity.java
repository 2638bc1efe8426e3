/*
 * Shows the user's feedback records as a paged list with pull-to-refresh, load-more, swipe delete
 * and a detail screen. Every fetch goes through loadFeedbacks, which requests the page in
 * pageIndex and passes a type flag to onFeedbacksLoaded or onLoadFailed. That flag decides whether
 * the results replace the list or are appended to it. The page counter and the last response are
 * shared by all these paths, and the last response's pager decides whether another page is
 * requested. Deleting a record and any "feedback_update" event both reset to page 1 and reload.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.FeedbackRecordAdapter;
import com.calsalio.hisap.api.FeedbackApi;
import com.calsalio.hisap.constant.AppConstant;
import com.calsalio.hisap.interf.ISwipeMenuClickListener;
import com.calsalio.hisap.manager.RecyclerViewManager;
import com.calsalio.hisap.model.FeedbackBean;
import com.calsalio.hisap.model.FeedbackListBean;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshFooter;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.ui.sdk.CommonToast;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 用户反馈记录界面
 * 反馈记录
 */
public class FeedBackRecordActivity extends BaseActivity {
    SwipeMenuRecyclerView recyclerView;
    FeedbackRecordAdapter adapter;
    private List<FeedbackBean> feedbackList = new ArrayList<>();
    /**
     * Pages start at 1. A refresh sets this back to 1, a load-more raises it before the request,
     * and a failed load-more lowers it again.
     */
    int pageIndex = 1;
    /**
     * Holds the last successful response. It is null until the first page arrives, and its pager's
     * hasNextPage stops load-more requests.
     */
    FeedbackListBean feedbackListBean;
    private LinearLayout emptyView;
    private final int TYPE_REFRESH = 1;
    private final int TYPE_LOAD_MORE = 2;
    @Override
    protected View initView(LayoutInflater inflater) {
        mView = View.inflate(this, R.layout.activity_feedback_record, null);
        recyclerView = (SwipeMenuRecyclerView) mView.findViewById(R.id.list_feedback_record);
        emptyView = (LinearLayout) mView.findViewById(R.id.ll_no_record);
        return mView;
    }

    @Override
    protected void initData() {
        super.initData();

        mTitleView.setTitleText(getString(R.string.feedback_record));
        // The manager returns the configured view, so the field is reassigned to that result.
        recyclerView = new RecyclerViewManager().setupSwipeMenuRecyclerView(this, recyclerView, true, true);
        recyclerView.setRefreshHeader(new MyRefreshHeader(this));
        recyclerView.setLoadingMoreFooter(new MyRefreshFooter(this));
        recyclerView.setSwipeDirection(1);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh waits 1500 ms on the main thread before it requests page 1.
                new Handler().postDelayed(()->refreshData(),1500);
            }

            void refreshData()
            {
                pageIndex=1;
                loadFeedbacks(TYPE_REFRESH);
            }
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(()->loadMoreData(),1500);
            }

            void loadMoreData()
            {
                // If there is no response or pager yet, this check is skipped and the next page is
                // requested anyway.
                if (null != feedbackListBean && null != feedbackListBean.getPager()) {
                    boolean hasNextPage = feedbackListBean.getPager().isHasNextPage();
                    if (!hasNextPage) {
                        // Ends the footer's loading state without fetching, because the server
                        // reported no further page.
                        recyclerView.loadMoreComplete();
                        return;
                    }
                }
                // For example, on page 2 with hasNextPage true this requests page 3. If that
                // request fails, onLoadFailed sets the counter back to 2.
                pageIndex++;
                loadFeedbacks(TYPE_LOAD_MORE);
            }
        });
        adapter = new FeedbackRecordAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ISwipeMenuClickListener<FeedbackBean>() {
            @Override
            public void onMenuItemClick(View menuBridge, FeedbackBean s, int position) {
                // Opens the detail screen with the tapped record passed as the extra
                // "feedbackBean".
                Intent intent = new Intent(FeedBackRecordActivity.this, FeedbackDetailActivity.class);
                intent.putExtra("feedbackBean", s);
                startActivity(intent);
            }

            @Override
            public void onMenuClick(FeedbackBean feedbackRecord, int adapterPosition) {
                // Deletes by feedback id and shows a toast for either outcome.
                FeedbackApi.getInstance().deleteFeedback(feedbackRecord.getFeedbackId())
                .subscribe(apiResult ->
                        onDeleteSuccess(feedbackRecord,apiResult),
                        throwable ->
                                onDeleteError(throwable));
            }
            private void onDeleteSuccess(FeedbackBean feedbackRecord,ApiResult apiResult)
            {
                if (null != adapter) {
                    // The record is removed locally so it disappears at once, before the reload
                    // below returns.
                    adapter.remove(feedbackRecord);
                    adapter.notifyDataSetChanged();
                }
                CommonToast.showToast(FeedBackRecordActivity.this, getString(R.string.delete_success));
                // Reloading page 1 replaces the whole list with server data, which discards any
                // later pages already appended.
                pageIndex = 1;
                loadFeedbacks(TYPE_REFRESH);

            }

            void onDeleteError(Throwable e)
            {
                CommonToast.showToast(FeedBackRecordActivity.this, getString(R.string.delete_fail));
            }
        });
        View headerView = View.inflate(this, R.layout.item_divider, null);
        recyclerView.addHeaderView(headerView);
        // This is the initial load. The dialog shown next is hidden in both the success and the
        // failure handler.
        loadFeedbacks(TYPE_REFRESH);
        showDialog(getString(R.string.data_getting));
        // Any post under this key reloads the first page. The same key is unregistered in
        // onDestroy.
        RxManage.getInstance().register("feedback_update", (object) -> {
            onFeedbackUpdated(object);
        });

    }

    private void onFeedbackUpdated(Object object)
    {
        pageIndex = 1;
        loadFeedbacks(TYPE_REFRESH);
    }

    /**
     * 加载用户反馈
     *
     * @param type 1 刷新, 2 加载更多
     */
    private void loadFeedbacks(final int type) {
        FeedbackApi.getInstance().getFeedbackList(pageIndex, AppConstant.PAGE_ROWS)
        .subscribe(apiResult->
                onFeedbacksLoaded(type,apiResult),
                throwable ->
                onLoadFailed(type, throwable));

    }


    private void onFeedbacksLoaded(final int type,ApiResult apiResult)
    {

        hideDialog();
        recyclerView.refreshComplete();
        // The response data is cast to FeedbackListBean. A null data value skips all list and view
        // updates.
        feedbackListBean = (FeedbackListBean) apiResult.getData();
        if (null != feedbackListBean) {
            feedbackList = feedbackListBean.getList();
            if (null != feedbackList) {
                if (type == TYPE_REFRESH) {
                    adapter.setListAll(feedbackList);
                    // A refresh replaces the adapter list. The load-more footer is enabled only
                    // while the pager reports another page.
                    recyclerView.setLoadingMoreEnabled(feedbackListBean.getPager().isHasNextPage());
                } else if (type == TYPE_LOAD_MORE) {
                    // Load-more results are appended after a short delay; the list and pager of
                    // this response are captured when the append is posted.
                    final List<FeedbackBean> loadedList = feedbackList;
                    final FeedbackListBean loadedBean = feedbackListBean;
                    // The append runs 750 ms later, so the empty-state check below sees the list
                    // as it was before these items were added.
                    new Handler().postDelayed(()->{
                        adapter.addItemsToLast(loadedList);
                        recyclerView.setLoadingMoreEnabled(loadedBean.getPager().isHasNextPage());
                    },750);

                }
                // The list is hidden and the empty view is shown when the adapter holds no
                // records.
                if (adapter.getList().size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void onLoadFailed(int type,Throwable throwable)
    {

        hideDialog();
        if (type == TYPE_LOAD_MORE) {
            // The counter is rolled back so the next load-more asks for the same page again.
            pageIndex--;
        }
        recyclerView.refreshComplete();
        // Only socket timeouts call timeOutFinish. Other errors just close the dialog and the
        // refresh state.
        if(throwable instanceof SocketTimeoutException){
            timeOutFinish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the update listener, so the event no longer reloads this screen after it is
        // destroyed.
        RxManage.getInstance().unregister("feedback_update");
    }
}

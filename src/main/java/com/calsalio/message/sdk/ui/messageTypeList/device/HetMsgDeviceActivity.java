/*
 * Lists device messages ten at a time in a swipe-menu recycler view, with type "2" sent on every
 * list request. Pull to refresh, load more and swipe delete go to MsgListPresenter, and each
 * answer comes back through showMessageList or showMessage with an event id. A swiped message is
 * kept in pendingDeletes until its delete result arrives. Tapping a row requests the device detail
 * and opens HetMsgDeviceInviteActivity. After each list result, the empty layout and the list swap
 * visibility.
 */
package com.calsalio.message.sdk.ui.messageTypeList.device;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessagePageBean;
import com.calsalio.message.sdk.ui.adapter.MsgDeviceAdapter;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListContract;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListModel;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListPresenter;
import com.calsalio.message.sdk.utils.MessageUtils;
import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备消息
 */
public class HetMsgDeviceActivity extends
        BaseHetMessageActivity<MsgListPresenter, MsgListModel> implements
        MsgDeviceAdapter.ISwipeMenuClickListener, MsgListContract.View,
        XRecyclerView.LoadingListener,
        BaseRecyclerViewAdapter.OnItemClickListener {

    private SwipeMenuRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private MsgDeviceAdapter adapter;

    /**
     * Sent as a string with every refresh and load-more request, so one page asks for 10 messages.
     */
    private final int pageSize=10;
    /** Messages whose delete request is in flight, keyed by the position sent with the request. */
    private final SparseArray<MessageBean> pendingDeletes = new SparseArray<>();

    @Override
    public void onItemClick(View view, Object o, int i) {
        // The adapter hands back the row's object, which is cast to MessageBean here.
        openInviteActivity(view, (MessageBean)o,i);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_message_list;
    }

    @Override
    public void initView() {
        super.initView();
        mContext = this;
        emptyLayout = (LinearLayout) findViewById(R.id.ll_nomsg);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.swipeMenuRecyclerView);
        // A refresh header or loading footer from the shared RefreshLoadingManager is installed
        // only when it supplies one; otherwise the view keeps its own.
        if (RefreshLoadingManager.getInstance().getRefreshHeader(this) != null) {
            recyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getInstance().getRefreshHeader(this));
        }
        if (RefreshLoadingManager.getInstance().getLoadingFooter(this) != null) {
            recyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getInstance().getLoadingFooter(this));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(this);
        recyclerView.setSwipeDirection(1);

        setTopBarTitle(getString(R.string.common_msg_title_device));

        resetTopBar();

        adapter = new MsgDeviceAdapter(mContext);
        adapter.setSwipeMenuClickListener(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded from a refresh each time the activity returns to the foreground,
        // for example when coming back from the invite screen, and the refresh spinner is shown
        // until the result arrives.
        recyclerView.setRefreshing(true);
        // Refresh passes an empty string as the first argument, where onLoadMore passes the id of
        // the last message.
        mPresenter.refreshList("","2", String.valueOf(pageSize));
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshList("","2", String.valueOf(pageSize));
    }


    @Override
    public void onLoadMore() {
        // The id of the last row is the cursor for the next page. The list must not be empty here,
        // because index getItemCount() - 1 would be -1. Loading more is enabled only after a page
        // that reports hasNextPage.
        mPresenter.loadList(String.valueOf(((MessageBean) adapter.getData(adapter.getItemCount() - 1)).getMessageId()), "2", String.valueOf(pageSize));
    }


    @Override
    public void onDelete(MessageBean item, int position) {
        // The message is stored under the swiped position so the 1005 result can find it later. A
        // second delete at the same position before the first reply replaces the stored message.
        pendingDeletes.put(position, item);
        mPresenter.deleteMessage(String.valueOf(item.getMessageId()),position);
    }

    public void openInviteActivity(View view, MessageBean msg, int position){
        // A null business param is sent as an empty string, so the request always receives a
        // value.
        mPresenter.getDeviceDetail(msg.getBusinessParam()==null?"":msg.getBusinessParam());
        Bundle bundle = new Bundle();
        // The invite screen reads the message back under the same "deviceMsg" key.
        bundle.putSerializable("deviceMsg",msg);
        jumpToTarget(HetMsgDeviceInviteActivity.class, bundle);
    }



    @Override
    public void showMessageList(int eventId, MessageListByPageBean messages, int position) {
        // The defaults are used when the response is null. A refresh then clears the list through
        // setListAll with an empty list, and a load more appends nothing.
        List<MessageBean> entries = new ArrayList<>();

        MessagePageBean page = new MessagePageBean();
        if (messages != null) {
            entries = messages.getList();
            page = messages.getPage();

        }
        switch (eventId) {
            case 1001:
                recyclerView.refreshComplete();
                adapter.setListAll(entries);
                // Loading more stays on only while the server reports another page, so onLoadMore
                // is never reached after the last page.
                if (page.isHasNextPage()) {
                    recyclerView.setLoadingMoreEnabled(true);
                } else {
                    recyclerView.setLoadingMoreEnabled(false);
                }

                updateEmptyView();
                break;
            case 1003:
                recyclerView.loadMoreComplete();
                // Load-more results are appended after the existing rows. Refresh results replace
                // the rows instead.
                adapter.addItemsToLast(entries);
                if (page.isHasNextPage()) {
                    recyclerView.setLoadingMoreEnabled(true);
                } else {
                    recyclerView.setLoadingMoreEnabled(false);
                }
                updateEmptyView();
                break;
            case 1005:
                // The delete result carries the position that was swiped; the message recorded
                // under it is removed wherever its row sits now, if it is still listed.
                MessageBean deleted = pendingDeletes.get(position);
                pendingDeletes.remove(position);
                // If no message was stored under this position, nothing is removed and no toast is
                // shown.
                if(deleted != null){
                    int index = MessageUtils.indexOfMessage(adapter, deleted);
                    if (index >= 0) {
                        adapter.remove(adapter.getData(index));
                    }
                    Toast.makeText(mContext, getString(R.string.common_msg_delete_success), Toast.LENGTH_SHORT).show();
                }
                // Once the last visible row is deleted, the list is refreshed so that any messages
                // still on the server are fetched again.
                if(adapter.getItemCount() == 0){
                    mPresenter.refreshList("","2",String.valueOf(pageSize));
                }

                updateEmptyView();
                break;
        }
    }

    @Override
    public void showMessage(int eventId, String message) {
        // On refresh failure (1002) or load-more failure (1004), only the spinner is stopped and
        // the rows stay as they were. On delete failure (1006), a toast is shown and the entry
        // stays in pendingDeletes.
        if (eventId == 1002) {
            recyclerView.refreshComplete();
        } else if(eventId == 1004){
            recyclerView.loadMoreComplete();
        } else if(eventId == 1006) {
            Toast.makeText(mContext, getString(R.string.common_msg_delete_fail), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Called after every list result, so the empty layout is shown exactly when the adapter holds
     * no rows.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows a paged list of operation messages, where swiping deletes a row and tapping opens the
 * message in a web view. List and delete actions go to the presenter with a type argument of "5"
 * and a page size of 10. Replies arrive through showMessageList with a success code or through
 * showMessage with a failure code. The dataLoaded flag, set by any list reply, stops onResume from
 * reloading, so coming back from the detail screen keeps the rows already loaded. Tapping a row
 * also asks the presenter to mark the message read.
 */
package com.calsalio.message.sdk.ui.messageTypeList.operation;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessagePageBean;
import com.calsalio.message.sdk.ui.adapter.MsgOperateAdapter;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.calsalio.message.sdk.ui.base.MsgWebViewActivity;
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

public class HetOperateMsgActivity extends BaseHetMessageActivity<MsgListPresenter, MsgListModel> implements MsgOperateAdapter.ISwipeMenuClickListener, MsgListContract.View, XRecyclerView.LoadingListener, BaseRecyclerViewAdapter.OnItemClickListener {

    private SwipeMenuRecyclerView recyclerView;
    private MsgOperateAdapter adapter;
    private LinearLayout noMsgLayout;

    private final int pageSize = 10;
    /** Messages whose delete request is in flight, keyed by the position sent with the request. */
    private final SparseArray<MessageBean> pendingDeletes = new SparseArray<>();
    /**
     * Becomes true on the first call to showMessageList. A failed refresh reported through
     * showMessage leaves it false, so the next resume tries again.
     */
    private boolean dataLoaded = false;
    @Override
    public void onItemClick(View view, Object item, int pos) {
        // Rows hold MessageBean items, and the tap is handed to onOpenDetail.
        this.onOpenDetail(view, (MessageBean) item, pos);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_message_list;
    }

    @Override
    public void initView() {
        super.initView();
        // Set before the adapter is built below, because the adapter receives mContext.
        mContext = this;

        noMsgLayout = findViewById(R.id.ll_nomsg);
        recyclerView = findViewById(R.id.swipeMenuRecyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setPullRefreshEnabled(true);
        // A custom header or footer is installed only when the manager supplies one.
        if(RefreshLoadingManager.getInstance().getRefreshHeader(this) != null){
            recyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getInstance().getRefreshHeader(this));
        }
        if(RefreshLoadingManager.getInstance().getLoadingFooter(this) != null){
            recyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getInstance().getLoadingFooter(this));
        }
        recyclerView.setLoadingListener(this);
        recyclerView.setSwipeDirection(1);
        setTopBarTitle(getString(R.string.common_msg_title_operate));
        resetTopBar();

        adapter = new MsgOperateAdapter(mContext);
        recyclerView.setAdapter(adapter);
        adapter.setSwipeMenuClickListener(this);
        // Row taps reach onItemClick; swipe deletes reach onSwipeMenuClick.
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the list only until a list reply has arrived. For example, after the user opens
        // a detail page and comes back, dataLoaded is true and no request is sent; a pull to
        // refresh still reloads.
        if(!dataLoaded) {
            mPresenter.refreshList("", "5", String.valueOf(pageSize));
            recyclerView.setRefreshing(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dataLoaded) {
            dataLoaded = false;
        }
    }

    @Override
    public void showMessageList(int typeOfModel, MessageListByPageBean bean, int adapterPosition) {
        // Set before the switch, so delete replies and unknown codes also count as loaded.
        this.dataLoaded = true;
        List<MessageBean> list = new ArrayList<>();
        MessagePageBean page = new MessagePageBean();
        // A null reply leaves an empty list and a new page object, so the branches below still
        // run.
        if (bean != null) {
            list = bean.getList();
            page = bean.getPage();
        }
        switch (typeOfModel) {
            case 1001: // list refreshed
                recyclerView.refreshComplete();
                adapter.setListAll(list);
                // Load-more stays enabled only while the reply reports another page.
                if (page.isHasNextPage()) {
                    recyclerView.setLoadingMoreEnabled(true);
                } else {
                    recyclerView.setLoadingMoreEnabled(false);
                }
                updateEmptyView();
                break;
            case 1003: // more items loaded
                recyclerView.loadMoreComplete();
                // Appends after the existing rows, which matches the cursor that onLoadMore sent.
                adapter.addItemsToLast(list);
                if (page.isHasNextPage()) {
                    recyclerView.setLoadingMoreEnabled(true);
                } else {
                    recyclerView.setLoadingMoreEnabled(false);
                }
                updateEmptyView();
                break;
            case 1005: // message deleted
                // Removes the swiped message wherever its row sits now, if it is still listed.
                MessageBean deleted = pendingDeletes.get(adapterPosition);
                pendingDeletes.remove(adapterPosition);
                if (deleted != null) {
                    int index = MessageUtils.indexOfMessage(adapter, deleted);
                    if (index >= 0) {
                        adapter.remove(adapter.getData(index));
                    }
                    // The toast shows whenever a delete was recorded, even if a refresh has
                    // already dropped that row.
                    Toast.makeText(this.mContext, getString(R.string.common_msg_delete_success), Toast.LENGTH_SHORT).show();
                }
                // When no rows are left, the list is requested again so any messages not yet
                // loaded can fill it.
                if (adapter.getItemCount() == 0) {
                    mPresenter.refreshList("", "5", String.valueOf(pageSize));
                }
                updateEmptyView();
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(int typeOfModel, String msg) {
        // Each failure code is one above its success code. 1002 and 1004 only stop the indicator,
        // and 1006 shows a tip.
        if (typeOfModel == 1002) {
            recyclerView.refreshComplete();
        } else if (typeOfModel == 1004) {
            recyclerView.loadMoreComplete();
        } else if (typeOfModel == 1006) {
            tips(getString(R.string.common_msg_delete_fail));
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshList("", "5", String.valueOf(pageSize));
    }

    @Override
    public void onLoadMore() {
        // Uses the last row's message id as the cursor; for example, with 10 rows the id at index
        // 9 is sent. Needs at least one row.
        mPresenter.loadList(String.valueOf(((MessageBean) adapter.getData(adapter.getItemCount() - 1)).getMessageId()), "5", String.valueOf(
                pageSize));
    }

    @Override
    public void onSwipeMenuClick(MessageBean data, int position) {
        // The row stays until the 1005 reply arrives, which removes the message recorded here.
        pendingDeletes.put(position, data);
        mPresenter.deleteMessage(String.valueOf(data.getMessageId()), position);
    }

    public void onOpenDetail(View view, MessageBean data, int position) {
        // The read mark is sent before the page opens, and showMessage has no branch for its
        // outcome.
        mPresenter.markMessageRead(String.valueOf(data.getMessageId()));
        String url = data.getBusinessParam();
        // TextUtils.isEmpty treats null and an empty string alike, so a message without a business
        // parameter uses its description as the page URL.
        if(TextUtils.isEmpty(url)) {
            url = data.getDescription();
        }
        // Opens the web view screen with the message title and the URL chosen above.
        MsgWebViewActivity.launch(this, data.getTitle(), url);
    }

    /**
     * 根据是否存在消息，决定显示消息的view，还是显示“没有消息”的view
     */
    private void updateEmptyView() {
        // Runs after every list change in showMessageList, so a delete that empties the list shows
        // the placeholder.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            noMsgLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noMsgLayout.setVisibility(View.GONE);
        }
    }

}

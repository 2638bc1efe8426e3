/*
 * Shows a paged, swipe-to-delete list of friend messages and lets the user accept a friend request
 * from a row. User actions (pull to refresh, load more, swipe delete, accept) go to the presenter
 * with a type argument of "1", a page size and, for row actions, the row position. Replies come
 * back through showMessageList with a success code or through showMessage with a failure code. The
 * position sent with a request returns with its reply, which is how a reply finds its row or its
 * pending delete. Accepting takes two steps: the agree reply (1007) sends an update request, and
 * that reply (1009) marks the row.
 */
package com.calsalio.message.sdk.ui.messageTypeList.friends;

import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessagePageBean;
import com.calsalio.message.sdk.ui.adapter.MsgFriendAdapter;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListContract;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListModel;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListPresenter;
import com.calsalio.message.sdk.utils.MessageUtils;
import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class HetMsgFriendActivity extends BaseHetMessageActivity<MsgListPresenter, MsgListModel> implements MsgFriendAdapter.ISwipeMenuClickListener, MsgFriendAdapter.OnAcceptListener, MsgListContract.View, XRecyclerView.LoadingListener {

    private SwipeMenuRecyclerView recyclerView;
    private MsgFriendAdapter adapter;
    private LinearLayout noMsgLayout;

    /**
     * Number of messages asked for per page, sent as a string with every list request.
     */
    private final int pageSize = 10;
    /** Messages whose delete request is in flight, keyed by the position sent with the request. */
    private final SparseArray<MessageBean> pendingDeletes = new SparseArray<>();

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
        // A custom header or footer is installed only when the manager supplies one; otherwise the
        // view is left as configured.
        if(RefreshLoadingManager.getInstance().getRefreshHeader(this) != null){
            recyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getInstance().getRefreshHeader(this));
        }
        if(RefreshLoadingManager.getInstance().getLoadingFooter(this) != null){
            recyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getInstance().getLoadingFooter(this));
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setPullRefreshEnabled(true);
        // Pull-to-refresh and scrolling to the end call back into onRefresh and onLoadMore.
        recyclerView.setLoadingListener(this);
        recyclerView.setSwipeDirection(1);
        setTopBarTitle(getString(R.string.common_msg_title_friend));
        resetTopBar();

        adapter = new MsgFriendAdapter(mContext);
        recyclerView.setAdapter(adapter);
        // Swipe deletes come back through onDelete and accept taps through onAccept.
        adapter.setSwipeMenuClickListener(this);
        adapter.setAcceptListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from an empty cursor on every return to the screen. setRefreshing shows the
        // spinner until the 1001 or 1002 branch calls refreshComplete.
        mPresenter.refreshList("", "1", String.valueOf(pageSize));
        recyclerView.setRefreshing(true);
    }

    @Override
    public void showMessageList(int typeOfModel, MessageListByPageBean bean, int adapterPosition) {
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
                    mPresenter.refreshList("", "1", String.valueOf(pageSize));
                }
                updateEmptyView();
                break;
            case 1007: // friend request agreed
                // The agree reply carries the accepted row's position; that row's message is then
                // updated, and the same position returns with the 1009 reply.
                mPresenter.updateMessage(String.valueOf(((MessageBean) adapter.getData(adapterPosition)).getMessageId()), adapterPosition);
                break;
            case 1009: // message updated
                ((MessageBean) adapter.getData(adapterPosition)).setStatus(2);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(int typeOfModel, String msg) {
        // Each failure code is one above the success code of the same request. 1002 and 1004 only
        // stop the refresh or load-more indicator and leave the rows as they were; the others show
        // a tip.
        if (typeOfModel == 1002) {
            recyclerView.refreshComplete();
        } else if (typeOfModel == 1004) {
            recyclerView.loadMoreComplete();
        } else if (typeOfModel == 1006) {
            tips(getString(R.string.common_msg_delete_fail));
        } else if (typeOfModel == 1008) {
            tips(getString(R.string.common_msg_agree_friend_fail));
        } else if (typeOfModel == 1010) {
            tips(getString(R.string.common_msg_update_fail));
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshList("", "1", String.valueOf(pageSize));
    }

    @Override
    public void onLoadMore() {
        // Sends the last row's message id as the cursor, so the next page starts after it; for
        // example, with 10 rows the id at index 9 is sent. Needs at least one row.
        mPresenter.loadList(String.valueOf(((MessageBean) adapter.getData(adapter.getItemCount() - 1)).getMessageId()), "1", String.valueOf(
                pageSize));
    }

    @Override
    public void onDelete(MessageBean data, int position) {
        // Recorded before the request so the 1005 reply, which returns this position, can find the
        // message. Only one entry per position is kept, so a later put at the same key replaces
        // it.
        pendingDeletes.put(position, data);
        mPresenter.deleteMessage(String.valueOf(data.getMessageId()), position);
    }

    @Override
    public void onAccept(MessageBean data, int position) {
        // Sends the message's business parameter to the agree request; the position returns with
        // the 1007 reply.
        mPresenter.agreeFriend(data.getBusinessParam(), position);
    }

    /**
     * 根据是否存在消息，决定显示消息的view，还是显示“没有消息”的view
     */
    private void updateEmptyView() {
        // Called after each list change in showMessageList, so the placeholder also appears when a
        // delete empties the list.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            noMsgLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noMsgLayout.setVisibility(View.GONE);
        }
    }

}

/*
 * Shows a paged, swipe-to-delete list of invitation messages. Refresh, load-more and delete
 * actions go to the presenter with a type argument of "3" and a page size of 10; deletes also send
 * the row position. Replies come back through showMessageList with a success code or through
 * showMessage with a failure code. A delete records the message under its position in
 * pendingDeletes, and the 1005 reply removes that message wherever it now sits. No accept action
 * is wired up, so only list and delete replies are handled.
 */
package com.calsalio.message.sdk.ui.messageTypeList.invitation;

import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessagePageBean;
import com.calsalio.message.sdk.ui.adapter.MsgInvitationAdapter;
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

public class HetMsgInvitationActivity extends BaseHetMessageActivity<MsgListPresenter, MsgListModel>
        implements MsgInvitationAdapter.ISwipeMenuClickListener, MsgListContract.View, XRecyclerView.LoadingListener {

    private SwipeMenuRecyclerView recyclerView;
    private MsgInvitationAdapter adapter;
    private LinearLayout noMsgLayout;

    private final int pageSize = 10;

    /**
     * Holds messages waiting for a delete reply, keyed by the position sent with the request, with
     * one entry per position.
     */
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
        // A custom header or footer is installed only when the manager supplies one.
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
        recyclerView.setLoadingListener(this);
        recyclerView.setSwipeDirection(1);
        setTopBarTitle(getString(R.string.common_msg_title_invitation));
        resetTopBar();

        adapter = new MsgInvitationAdapter(mContext);
        recyclerView.setAdapter(adapter);
        // Only the swipe menu is wired up; rows have no click or accept handler here.
        adapter.setSwipeMenuClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from an empty cursor on every resume and shows the spinner until the 1001 or
        // 1002 branch stops it.
        mPresenter.refreshList("", "3", String.valueOf(pageSize));
        recyclerView.setRefreshing(true);
    }

    @Override
    public void onRefresh() {
        mPresenter.refreshList("", "3", String.valueOf(pageSize));
    }

    @Override
    public void onLoadMore() {
        // Uses the last row's message id as the cursor; for example, with 10 rows the id at index
        // 9 is sent. Needs at least one row.
        mPresenter.loadList(String.valueOf(((MessageBean) adapter.getData(adapter.getItemCount() - 1)).getMessageId()), "3", String.valueOf(
                pageSize));
    }

    @Override
    public void onDelete(View v, int position) {
        // The swipe callback supplies only a position, so the message is looked up here. The same
        // position comes back with the 1005 reply and is used to find the message recorded here.
        MessageBean bean = (MessageBean) adapter.getData(position);
        pendingDeletes.put(position, bean);
        mPresenter.deleteMessage(String.valueOf(bean.getMessageId()), position);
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
                // Rows are replaced before the spinner stops; load-more is enabled only while the
                // reply reports another page.
                adapter.setListAll(list);
                recyclerView.refreshComplete();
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
                MessageBean deleted = pendingDeletes.get(adapterPosition);
                pendingDeletes.remove(adapterPosition);
                // The toast shows whenever rows remain, even if the recorded message is no longer
                // among them. With no rows, nothing is removed or announced.
                if (adapter.getItemCount() != 0) {
                    // A missing record gives -1, so nothing is removed.
                    int index = deleted == null ? -1 : MessageUtils.indexOfMessage(adapter, deleted);
                    if (index != -1) {
                        adapter.remove(adapter.getData(index));
                    }
                    Toast.makeText(this.mContext, getString(R.string.common_msg_delete_success), Toast.LENGTH_SHORT).show();
                }
                // An empty list triggers a new request so any messages not yet loaded can fill it.
                if (adapter.getItemCount() == 0) {
                    mPresenter.refreshList("", "3", String.valueOf(pageSize));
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
        // and 1006 shows a toast.
        if (typeOfModel == 1002) {
            recyclerView.refreshComplete();
        } else if (typeOfModel == 1004) {
            recyclerView.loadMoreComplete();
        } else if (typeOfModel == 1006) {
            Toast.makeText(this.mContext, getString(R.string.common_msg_delete_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据是否存在消息，决定显示消息的view，还是显示“没有消息”的view
     */
    private void updateEmptyView() {
        // Runs after every list change in showMessageList, including deletes that empty the list.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            noMsgLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noMsgLayout.setVisibility(View.GONE);
        }
    }

}

/*
 * Shows a paged list of system messages with pull-to-refresh and load-more, backed by
 * MsgListPresenter, whose results come back through showMessageList and showMessage. onResume and
 * onRefresh request the first page and replace the adapter contents. onLoadMore requests the page
 * after the last loaded message and appends it. A tap marks a message read and may open a web
 * page. A long press offers deletion: the confirmed message is parked in pendingDeletes under its
 * row position until the delete-success callback removes it from the adapter.
 */
package com.calsalio.message.sdk.ui.messageTypeList.system;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.basic.utils.StringUtils;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessagePageBean;
import com.calsalio.message.sdk.ui.adapter.MsgSysAdapter;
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
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：系统消息
 */

public class HetMsgSysActivity extends BaseHetMessageActivity<MsgListPresenter, MsgListModel> implements MsgListContract.View, XRecyclerView.LoadingListener, BaseRecyclerViewAdapter.OnItemClickListener, BaseRecyclerViewAdapter.OnItemLongClickListener {

    private LinearLayout emptyView;
    private XRecyclerView recyclerView;
    private MsgSysAdapter adapter;

    /**
     * Sent to the presenter as the string "10" on every refresh and load-more request.
     */
    private final int pageSize = 10;
    private CommonDialog dialog;
    /** Messages whose delete request is in flight, keyed by the position sent with the request. */
    private final SparseArray<MessageBean> pendingDeletes = new SparseArray<>();

    /**
     * The cast assumes the adapter only ever holds MessageBean items; the same holds for
     * onItemClick and onLoadMore.
     */
    @Override
    public void onItemLongClick(View view, Object obj, int i) {
        handleItemLongClick(view, (MessageBean) obj, i);
    }

    /**
     * item单击
     */
    @Override
    public void onItemClick(View view, Object obj, int i) {
        openMessageDetail(view, (MessageBean) obj, i);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_message_sys;
    }

    @Override
    public void initView() {
        super.initView();
        // mContext must be set before the adapter is built, because the adapter, dialogs and
        // toasts all use it.
        mContext = this;
        emptyView = (LinearLayout) findViewById(R.id.ll_nomsg);
        recyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);

        // The shared manager's header and footer replace the defaults only when it supplies one;
        // otherwise XRecyclerView keeps its own.
        if (RefreshLoadingManager.getInstance().getRefreshHeader(this) != null) {
            recyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getInstance().getRefreshHeader(this));
        }
        if (RefreshLoadingManager.getInstance().getLoadingFooter(this) != null) {
            recyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getInstance().getLoadingFooter(this));
        }

        final LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setPullRefreshEnabled(true);
        // Routes pull-to-refresh to onRefresh and scroll-to-end to onLoadMore.
        recyclerView.setLoadingListener(this);

        setTopBarTitle(getString(R.string.common_msg_title_sys));
        resetTopBar();

        adapter = new MsgSysAdapter(mContext);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first page is reloaded each time the screen comes back to the foreground, and the
        // spinner is shown until refreshComplete runs in showMessageList or showMessage.
        mPresenter.refreshList("", "0", String.valueOf(pageSize));
        recyclerView.setRefreshing(true);
    }

    @Override
    public void showMessageList(int requestType, MessageListByPageBean messageListByPageBean, int i) {
        // With a null payload, an empty list and a fresh page bean are used, so each branch below
        // can run without its own null checks.
        List<MessageBean> messageBeanList = new ArrayList<>();
        MessagePageBean messagePageBean = new MessagePageBean();
        if (null != messageListByPageBean) {
            messageBeanList = messageListByPageBean.getList();
            messagePageBean = messageListByPageBean.getPage();
        }

        switch (requestType) {
            case MsgListModel.REFRESH_SUCCESS:
                // A refresh replaces the whole list. Load-more stays enabled only while the
                // returned page reports another page.
                adapter.setListAll(messageBeanList);

                recyclerView.refreshComplete();
                if (messagePageBean.isHasNextPage()) {
                    recyclerView.setLoadingMoreEnabled(true);
                } else {
                    recyclerView.setLoadingMoreEnabled(false);
                }

                updateEmptyView();
                break;
            case MsgListModel.LOAD_MORE_SUCCESS:
                // Appends the next page after the rows already shown; the next-page check below
                // decides whether scrolling can load again.
                adapter.addItemsToLast(messageBeanList);
                recyclerView.loadMoreComplete();
                if (messagePageBean.isHasNextPage()) {
                    recyclerView.setLoadingMoreEnabled(true);
                } else {
                    recyclerView.setLoadingMoreEnabled(false);
                }
                updateEmptyView();
                break;
            case MsgListModel.DELETE_SUCCESS:
                // The message recorded under index i is removed locally, wherever its row sits now,
                // instead of reloading the list.
                MessageBean deleted = pendingDeletes.get(i);
                pendingDeletes.remove(i);
                if (deleted != null) {
                    int index = MessageUtils.indexOfMessage(adapter, deleted);
                    if (index >= 0) {
                        adapter.remove(adapter.getData(index));
                    }
                    Toast.makeText(mContext, getString(R.string.common_msg_delete_success), Toast.LENGTH_SHORT).show();
                }
                // If the deletion left no rows, the first page is requested again. The empty view
                // that updateEmptyView shows next lasts only until that refresh returns items.
                if (adapter.getItemCount() == 0) {
                    mPresenter.refreshList("", "0", String.valueOf(pageSize));
                }
                updateEmptyView();
                break;
            default:
                break;
        }

    }

    @Override
    public void showMessage(int requestType, String showMessage) {
        // Failures only stop the matching spinner. The message text is not shown, and the list is
        // left as it was.
        if (requestType == MsgListModel.REFRESH_FAIL) {
            recyclerView.refreshComplete();
        } else if (requestType == MsgListModel.LOAD_MORE_FAIL) {
            recyclerView.loadMoreComplete();
        }
    }

    /**
     * 刷新列表
     */
    @Override
    public void onRefresh() {
        mPresenter.refreshList("", "0", String.valueOf(pageSize));
    }

    /**
     * 加载更多列表
     */
    @Override
    public void onLoadMore() {
        // The id of the last loaded message is sent as the first argument, so the next page
        // follows it. For example, if the bottom row's id is 57, the request starts with "57".
        mPresenter.loadList(String.valueOf(((MessageBean) adapter.getData(adapter.getItemCount() - 1)).getMessageId()), "0", String.valueOf(pageSize));
    }

    /**
     * Called after every list change so that exactly one of the list or the no-message view is
     * visible.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 删除dialog
     *
     * @param context
     * @param entity
     * @param position
     */
    private void showDeleteDialog(Context context, final MessageBean entity, final int position) {
        // Any earlier dialog is dismissed before the field is replaced, so no dialog is left open
        // without a reference.
        if (null != dialog) {
            dialog.dismiss();
        }
        dialog = new CommonDialog(context);
        dialog.setMessage(getString(R.string.common_msg_is_delete_msg));
        dialog.setHint(getString(R.string.common_msg_sure));
        dialog.setRightButtonText(getString(R.string.common_msg_cancel));
        dialog.setCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                dismissDialog();
            }

            @Override
            public void onConfirmClick(String... args) {
                // The row position goes to the presenter along with the id. The delete-success
                // branch removes the message recorded here under that position.
                pendingDeletes.put(position, entity);
                // Example: confirming on row 3 stores the message under key 3 and sends position
                // 3. When DELETE_SUCCESS arrives with i = 3, that message is looked up and
                // removed, even if rows have shifted since.
                mPresenter.deleteMessage(String.valueOf(entity.getMessageId()), position);
                dismissDialog();
            }
        });
        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void openMessageDetail(View view, MessageBean entity, int position) {
        // The read mark is sent on every tap, whether or not a page is opened.
        mPresenter.markMessageRead(String.valueOf(entity.getMessageId()));
        // A page opens only when readonly equals 1 and businessParam is non-blank. businessParam
        // is handed to MsgWebViewActivity under the system-message title.
        if (entity.getReadonly() == 1 && !StringUtils.isBlank(entity.getBusinessParam())) {
            MsgWebViewActivity.launch(mContext, getString(R.string.common_msg_title_sys), entity.getBusinessParam());
        }
    }

    public void handleItemLongClick(View view, MessageBean entity, int i) {
        // Every long press opens the delete confirmation for that row.
        showDeleteDialog(mContext, entity, i);
    }
}

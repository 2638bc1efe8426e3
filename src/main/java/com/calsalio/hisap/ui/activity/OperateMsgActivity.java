/*
 * Shows a paged list of messages in a swipe-menu recycler view. The presenter loads and deletes
 * them and reports back through showMessageList and showMessage, with numeric codes choosing the
 * branch. Pull-to-refresh and load-more wait 1500 ms before calling the presenter. The first page
 * is requested with an empty first argument; later pages pass the id of the last shown message.
 * Each list reply stores the page field, which decides whether load-more stays enabled, and
 * updateEmptyState swaps the list for the empty view after every change.
 */
package com.calsalio.hisap.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.OperateMsgAdapter;
import com.calsalio.hisap.interf.ISwipeMenuClickListener;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshFooter;
import com.calsalio.hisap.ui.widget.refreshview.MyRefreshHeader;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.bean.MessageListByPageBean;
import com.calsalio.message.sdk.bean.MessagePageBean;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListContract;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListModel;
import com.calsalio.message.sdk.ui.messageTypeList.MsgListPresenter;
import com.calsalio.message.sdk.utils.MessageUtils;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.Divider;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.util.List;

public class OperateMsgActivity extends BaseHetMessageActivity<MsgListPresenter, MsgListModel> implements MsgListContract.View, XRecyclerView.LoadingListener {

    private SwipeMenuRecyclerView recyclerView;
    private LinearLayout emptyView;
    private OperateMsgAdapter adapter;

    /**
     * Page info from the latest list reply; it is null until the first reply, and onLoadMore and
     * appendMessages treat null as no further page.
     */
    private MessagePageBean page;
    /** Messages whose delete request is in flight, keyed by the position sent with the request. */
    private final SparseArray<MessageBean> pendingDeletes = new SparseArray<>();

    @Override
    public int getLayoutId() {

        return R.layout.activity_operatemsg;
    }

    @Override
    public void initView() {
        super.initView();
        // Set before the adapter is built, since the adapter and the toasts both use it.
        mContext = this;
        emptyView = (LinearLayout) findViewById(R.id.ll_nomsg);

        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.swipeMenuRecyclerView);
        Divider itemDecoration = new Divider(new ColorDrawable(Color.parseColor("#ffffff")), 1);

        itemDecoration.setMargin(20, 5, 20, 5);

        recyclerView.addItemDecoration(itemDecoration);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshHeader(new MyRefreshHeader(this));
        recyclerView.setLoadingMoreFooter(new MyRefreshFooter(this));
        recyclerView.setLoadingListener(this);
        recyclerView.setSwipeDirection(1);
        setTopBarTitle(getString(R.string.yunying));
        resetTopBar();
        adapter = new OperateMsgAdapter(mContext);
        recyclerView.setAdapter(adapter);

        adapter.setSwipeMenuClickListener(new ISwipeMenuClickListener<MessageBean>() {
            @Override
            public void onMenuItemClick(View v, MessageBean data,int position) {
                OperateMsgDetailActivity.launch(OperateMsgActivity.this, data.getMessageId());
            }

            @Override
            public void onMenuClick(MessageBean data, int position) {
                // Recorded before the request because the 1005 reply carries only the position,
                // and the bean is needed to find the item again.
                pendingDeletes.put(position, data);
                mPresenter.deleteMessage(String.valueOf(data.getMessageId()), position);
            }
        });
        // First load uses the same arguments as loadFirstPage.
        mPresenter.refreshList("", "5", String.valueOf(10));
    }

    @Override
    public void showMessageList(int code, MessageListByPageBean data, int pos) {
        // Codes 1001 and 1003 replace or append a page, 1005 confirms a delete, 1007 re-requests
        // one item and 1009 marks one item in place; other codes are ignored.
        switch (code) {
            case 1001://获取全部
                List<MessageBean> allList = data.getList();
                page = data.getPage();
                boolean enableLoadMore = false;
                if (page != null) {
                    // A reply without page info leaves load-more disabled.
                    enableLoadMore = page.isHasNextPage();
                }

                recyclerView.setLoadingMoreEnabled(enableLoadMore);
                recyclerView.refreshComplete();
                adapter.setListAll(allList);
                updateEmptyState();
                break;
            case 1005://删除唯一的具体哪个
                // Get then remove, so a second reply for the same position finds null and shows no
                // toast.
                MessageBean deleted = pendingDeletes.get(pos);
                pendingDeletes.remove(pos);
                if (deleted != null) {
                    // The item is located again by its bean rather than by the stored position,
                    // and it is skipped if it is no longer in the adapter.
                    int index = MessageUtils.indexOfMessage(adapter, deleted);
                    if (index >= 0) {
                        adapter.remove(adapter.getData(index));
                    }
                    Toast.makeText(mContext, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                }
                // Deleting the last item triggers a reload of the first page.
                if (adapter.getItemCount() == 0 ){
                    mPresenter.refreshList("", "5", String.valueOf(10));
                }
                updateEmptyState();
                break;
            case 1003:
                List<MessageBean> moreList = data.getList();
                page = data.getPage();
                recyclerView.refreshComplete();
                // page is stored now, but the items are appended 1500 ms later, when
                // appendMessages reads page to set load-more.
                new Handler().postDelayed(()->appendMessages(moreList), 1500);
                break;

            case 1007://更新单个的，刷新
                // pos must index an item currently in the adapter.
                mPresenter.updateMessage(String.valueOf(((MessageBean) adapter.getData(pos)).getMessageId()), pos);
                break;
            case 1009:
                ((MessageBean) adapter.getData(pos)).setStatus(2);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    final void appendMessages(List<MessageBean> messages) {
        boolean enableLoadMore = false;
        if (page != null) {
            enableLoadMore = page.isHasNextPage();
        }
        recyclerView.setLoadingMoreEnabled(enableLoadMore);
        adapter.addItemsToLast(messages);
        updateEmptyState();
    }

    @Override
    public void showMessage(int code, String data) {
        // Only 1002 and 1004 stop the refresh or load-more indicator; the text in data is not
        // used.
        if (code == 1002) {
            recyclerView.refreshComplete();
        }else if (code == 1004){
            recyclerView.loadMoreComplete();
        }
    }

    final void loadFirstPage() {
        mPresenter.refreshList("", "5", String.valueOf(10));
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(this::loadFirstPage, 1500);
    }

    @Override
    public void onLoadMore() {
        // Without a known next page, nothing is requested.
        if (page != null && page.isHasNextPage()) {
            new Handler().postDelayed(this::loadNextPage, 1500);
        }
    }

    final void loadNextPage() {
        // Requires a non-empty adapter; with 10 items shown, lastPos is 9 and that item's message
        // id becomes the cursor for the next page.
        final int lastPos = adapter.getItemCount() - 1;
        MessageBean lastMeg = (MessageBean) adapter.getData(lastPos);
        final int maxId = lastMeg.getMessageId();
        mPresenter.loadList(String.valueOf(maxId), "5", String.valueOf(10));
    }

    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}

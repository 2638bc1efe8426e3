/*
 * Shows the user's friends in a pull-to-refresh list, where a swipe menu deletes a friend and a
 * row tap opens that friend's shared-device list. The presenter reports back through showResult.
 * Tag 1004 carries the whole friend list, which replaces the adapter data. Tag 1006 reports a
 * deleted friend, whose row is removed by position. Every result or error stops the refresh
 * header, and updateEmptyView then chooses between the list and the empty layout. Deletion goes
 * through a confirm dialog held in the dialog field, which is rebuilt after each dismissal.
 */
package com.calsalio.hetfriendlibrary.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.base.HetFriendBaseActivity;
import com.calsalio.hetfriendlibrary.bean.FriendBean;
import com.calsalio.hetfriendlibrary.ui.adpter.FriendListAdapter;
import com.calsalio.hetfriendlibrary.ui.share.HetShareDeviceListActivity;
import com.calsalio.recyclerview.BaseLoadingFooter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.List;

public class HetFriendListActivity extends HetFriendBaseActivity<FriendPersenter, FriendModel> implements FriendListAdapter.ISwipeMenuClickListener,
        FriendConstract.View, XRecyclerView.LoadingListener, BaseRecyclerViewAdapter.OnItemClickListener {

    private SwipeMenuRecyclerView recyclerView;
    private FriendListAdapter adapter;
    private LinearLayout emptyLayout;
    /**
     * Created lazily by showConfirmDialog and set back to null by dismissDialog, so the next
     * confirmation builds a new dialog.
     */
    private CommonDialog dialog;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing copy of this screen instead
     * of stacking a second one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, HetFriendListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_friend_activity_friendlist_main;
    }

    @Override
    public void initView() {
        super.initView();
        mContext = this;
        emptyLayout = (LinearLayout) findViewById(R.id.ll_nomsg);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.swipeMenuRecyclerView);
        // The shared header and footer from RefreshLoadingManager are applied only when one is
        // registered; otherwise none is set here.
        if (RefreshLoadingManager.getInstance().getRefreshHeader(this) != null) {
            recyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getInstance().getRefreshHeader(this));
        }

        if (RefreshLoadingManager.getInstance().getLoadingFooter(this) != null) {
            recyclerView.setLoadingMoreFooter((BaseLoadingFooter) RefreshLoadingManager.getInstance().getLoadingFooter(this));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        // Load-more is off because the list arrives whole on each refresh, so onLoadMore has
        // nothing to do.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);

        recyclerView.setSwipeDirection(1);

        adapter = new FriendListAdapter(mContext);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // The activity handles both row taps (onItemClick) and swipe-menu taps (onMenuClick).
        adapter.setSwipeMenuClickListener(this);

        setTopBarTitle(getString(R.string.common_friend_list));
        resetTopBar();
        // The add icon opens HetFriendAddActivity; when the user comes back, onResume fetches the
        // list again.
        setTopBarRightIcon(R.drawable.icon_add_clife, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToTarget(HetFriendAddActivity.class);
            }
        });
    }

    @Override
    public void loadData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in loadData reloads the list each time the screen returns to
        // the front. setRefreshing keeps the header showing until showResult or showError calls
        // refreshComplete.
        mPresenter.getFriendList();
        if (null != recyclerView) {
            recyclerView.setRefreshing(true);
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.getFriendList();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 删除好友点击事件
     */
    @Override
    public void onMenuClick(final FriendBean friend, final int position) {
        // friend and position are final so the callback can still use them after the user
        // confirms.
        showConfirmDialog(
                getString(R.string.common_friend_delete_friend), getString(
                        R.string.common_friend_delete_share_info),
                new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onCancelClick() {
                        dismissDialog();
                    }

                    @Override
                    public void onConfirmClick(String... value) {
                        // position goes to the presenter. On tag 1006, showResult removes that row.
                        mPresenter.deleteFriend(friend.getFriendId(), position);
                        dismissDialog();
                    }
                });
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
        FriendBean friendBean = (FriendBean) item;
        openShareDevices(view, friendBean, position);
    }

    /**
     * 跳转到共享设备列表
     */
    public void openShareDevices(View view, FriendBean bean, int position) {
        // The device count lets HetShareDeviceListActivity pick its empty or list view before its
        // own fetch returns.
        HetShareDeviceListActivity.start(this, bean.getFriendId(), bean.getAuthDeviceCount());
    }

    @Override
    public void showResult(int tag, Object data, int position) {
        // Runs for every tag, so the refresh header stops no matter which request finished.
        recyclerView.refreshComplete();
        if (1004 == tag) {
            // The cast relies on the presenter delivering a List of FriendBean with tag 1004.
            List<FriendBean> contactsBean = (List<FriendBean>) data;
            adapter.setListAll(contactsBean);
            updateEmptyView();
        }

        if (tag == 1006) {
            // The count check avoids looking up a row in an empty adapter.
            if (adapter.getItemCount() != 0) {
                adapter.remove(adapter.getData(position));
                Toast.makeText(mContext, getString(R.string.common_friend_delete_success), Toast.LENGTH_SHORT).show();
            }
            // When the last friend has been removed, the list is fetched again, and meanwhile
            // updateEmptyView shows the empty layout.
            if (adapter.getItemCount() == 0) {
                mPresenter.getFriendList();
            }
            updateEmptyView();
        }
    }

    @Override
    public void showError(int errCode, String msg) {
        recyclerView.refreshComplete();
        // Also closes any open confirm dialog. The empty view is recomputed so that a failed first
        // fetch still shows the empty layout.
        dismissDialog();
        updateEmptyView();
    }

    /**
     * Exactly one of the list and the empty layout is visible, chosen from the adapter count.
     */
    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            // Show recyclerview
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses a dialog that is still held, but sets its type, title, message and callback again on
     * every call.
     */
    public void showConfirmDialog(String strTitle, String strMsg, BaseAbstractDialog.CommonDialogCallBack callBack) {
        if (dialog == null)
            dialog = new CommonDialog(mContext);
        dialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        dialog.setTitle(strTitle);
        dialog.setMessage(strMsg);
        dialog.setMessageGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setCallBack(callBack);
        dialog.show();
    }

    public void dismissDialog() {
        // Once the activity is finishing, the dismiss is skipped and the reference is kept.
        if (dialog != null && !isFinishing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

}

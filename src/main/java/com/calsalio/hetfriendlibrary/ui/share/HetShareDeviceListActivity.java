/*
 * Lists the devices a friend has been given access to, with pull-to-refresh and a swipe menu that
 * revokes a share. The friend id and the authorised-device count arrive as extras. loadData uses
 * the count to pick the first view, and onResume fetches the devices each time the screen comes to
 * the front. Tag 1014 replaces the list. Tag 1016 removes the revoked row by position and
 * refetches once the list is empty. updateEmptyView also switches the title between a
 * permission-management title and a shared-device title.
 */
package com.calsalio.hetfriendlibrary.ui.share;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.base.HetFriendBaseActivity;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;
import com.calsalio.hetfriendlibrary.ui.adpter.ShareDeviceAdapter;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;

import java.util.List;

public class HetShareDeviceListActivity extends HetFriendBaseActivity<ShareDevicePersenter, ShareDeviceModel> implements ShareDeviceAdapter.ISwipeMenuClickListener,
        ShareDeviceConstract.View, XRecyclerView.LoadingListener {

    private SwipeMenuRecyclerView recyclerView;
    private ShareDeviceAdapter adapter;
    private LinearLayout emptyLayout;
    /**
     * Set in loadData and read by onResume, onRefresh and the add icon, so it must be set before
     * the first resume. It becomes an empty string when the extra is missing.
     */
    private String friendId;

    /**
     * deviceCount is passed as a String and parsed as an integer in loadData.
     */
    public static void start(Context context, String friendId, String deviceCount) {
        Intent intent = new Intent(context, HetShareDeviceListActivity.class);
        intent.putExtra("HetFriendId", friendId);
        intent.putExtra("AuthDeviceCount", deviceCount);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_friend_activity_share_device_list;
    }

    @Override
    public void initView() {
        super.initView();
        mContext = this;
        emptyLayout = (LinearLayout) findViewById(R.id.ll_nomsg);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.rv_share_device_main);
        if (RefreshLoadingManager.getInstance().getRefreshHeader(this) != null) {
            recyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getInstance().getRefreshHeader(this));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);

        recyclerView.setSwipeDirection(1);
        adapter = new ShareDeviceAdapter(mContext);
        recyclerView.setAdapter(adapter);
        adapter.setSwipeMenuClickListener(this);
    }

    @Override
    public void loadData() {
        friendId = getIntent().getStringExtra("HetFriendId") == null ? "" : getIntent().getStringExtra("HetFriendId");
        resetTopBar();
        // The add icon opens the invite screen for this friend. On return, onResume fetches the
        // shared list again.
        setTopBarRightIcon(R.drawable.icon_add_clife, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HetShareDeviceInviteActivity.start(HetShareDeviceListActivity.this, friendId);

            }
        });

        // Example: "0" shows the empty layout with the permission-management title, and "3" shows
        // the list with the shared-device title. This happens before the fetch in onResume reports
        // the real list.
        if (Integer.parseInt(getIntent().getStringExtra("AuthDeviceCount")) == 0) {
            updateEmptyView(true);
        } else {
            updateEmptyView(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.getAuthDevices(friendId);
        if (null != recyclerView) {
            recyclerView.setRefreshing(true);
        }
    }

    @Override
    public void onSuccess(int tag, Object data, int position) {
        // Runs for every tag, so the refresh header stops no matter which request finished.
        recyclerView.refreshComplete();
        if (1014 == tag) {
            List<AuthDeviceBean> deviceBeans = (List<AuthDeviceBean>) data;
            adapter.setListAll(deviceBeans);
            if (adapter.getItemCount() == 0) {
                updateEmptyView(true);
            } else {
                updateEmptyView(false);
            }
        }

        // 1016 reports a removed share.
        if (tag == 1016) {
            // The count check avoids looking up a row in an empty adapter. position is the one
            // given to onMenuClick.
            if (adapter.getItemCount() != 0) {
                adapter.remove(adapter.getData(position));
                Toast.makeText(mContext, getString(R.string.common_friend_delete_success), Toast.LENGTH_SHORT).show();
            }
            // When the last device has been removed, the list is fetched again and the empty
            // layout is shown meanwhile.
            if (adapter.getItemCount() == 0) {
                mPresenter.getAuthDevices(friendId);
                updateEmptyView(true);
            } else {
                updateEmptyView(false);
            }
        }
    }

    @Override
    public void onError(int tag, String msg) {
        // The current list and title stay as they are; only the header stops and the message is
        // shown.
        recyclerView.refreshComplete();
        tips(msg);
    }

    @Override
    public void onRefresh() {
        mPresenter.getAuthDevices(friendId);

    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onMenuClick(AuthDeviceBean deviceBean, int position) {
        // The empty userId makes the model leave out that parameter, so only deviceId is sent.
        // position comes back with tag 1016 to select the row to remove.
        mPresenter.deleteAuthDevice(deviceBean.getDeviceId(), "", position);
    }

    /**
     * isHint true shows the empty layout under the permission-management title; false shows the
     * list under the shared-device title.
     */
    private void updateEmptyView(boolean isHint) {
        if (isHint) {
            setTopBarTitle(getString(R.string.common_friend_device_premission_management));
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

        } else {
            // Show recyclerview
            setTopBarTitle(getString(R.string.common_friend_share_device));
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
}

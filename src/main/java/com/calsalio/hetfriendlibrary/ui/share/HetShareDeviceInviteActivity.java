/*
 * Lets the user pick devices that are not yet shared with a friend and invite that friend to them.
 * loadData reads the friend id from the "HetFriendId" extra and asks the presenter for the
 * unshared devices. Tag 1018 fills the selectable list, and tag 1020 confirms the invite and
 * closes the screen. The canInvite flag blocks repeat taps: it is cleared when a request is sent
 * and set again by a 1020 success or a 1020 error. The adapter's selection is cleared in
 * onDestroy.
 */
package com.calsalio.hetfriendlibrary.ui.share;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calsalio.hetfriendlibrary.R;
import com.calsalio.hetfriendlibrary.base.HetFriendBaseActivity;
import com.calsalio.hetfriendlibrary.bean.AuthDeviceBean;
import com.calsalio.hetfriendlibrary.ui.adpter.ShareDeviceInviteAdapter;
import com.calsalio.ui.sdk.CommonTopBar;

import java.util.List;

public class HetShareDeviceInviteActivity extends HetFriendBaseActivity<ShareDevicePersenter, ShareDeviceModel> implements ShareDeviceConstract.View {

    private RecyclerView recyclerView;
    private ShareDeviceInviteAdapter adapter;
    private LinearLayout emptyLayout;
    private RelativeLayout contentLayout;
    private Button inviteButton;
    private String friendId;
    /**
     * Starts true so that the first tap can send. inviteSelectedDevices sets it false while an
     * invite request is pending.
     */
    private boolean canInvite = true;
    CommonTopBar topBar;

    /**
     * The friend id travels in the "HetFriendId" extra. CLEAR_TOP closes any screens above an
     * existing copy of this one.
     */
    public static void start(Context context, String friendId) {
        Intent intent = new Intent(context, HetShareDeviceInviteActivity.class);
        intent.putExtra("HetFriendId", friendId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_friend_activity_share_device_invite;
    }

    @Override
    public void initView() {
        super.initView();
        mContext = this;
        emptyLayout = (LinearLayout) findViewById(R.id.ll_nomsg);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_invite);
        inviteButton = (Button) findViewById(R.id.btn_device_invite);
        inviteButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_device_invite);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShareDeviceInviteAdapter(mContext);
        recyclerView.setAdapter(adapter);
        setTopBarTitle(getString(R.string.common_friend_add_device));
        resetTopBar();

    }

    @Override
    public void loadData() {
        // A missing extra becomes an empty id, so neither the presenter nor the later invite
        // receives null.
        friendId = getIntent().getStringExtra("HetFriendId") == null ? "" : getIntent().getStringExtra("HetFriendId");
        mPresenter.getNotAuthDevices(friendId);
    }

    @Override
    public void onSuccess(int tag, Object data, int position) {
        if (tag == 1018) {

            List<AuthDeviceBean> deviceBeans = (List<AuthDeviceBean>) data;
            // The cast relies on the presenter delivering a List of AuthDeviceBean with tag 1018.
            adapter.setListAll(deviceBeans);
            updateEmptyView();
        } else if (tag == 1020) {
            canInvite = true;
            tips(getString(R.string.common_message_send_success));
            closeActivity();
        }
    }

    @Override
    public void onError(int tag, String msg) {
        // Recomputed on errors too, so a failed fetch on an empty adapter shows the empty layout.
        updateEmptyView();

        // Only tag 1020 turns the flag back on. After any other error it stays false.
        if (tag == 1020) {
            canInvite = true;
        }
        tips(msg);
    }

    private void updateEmptyView() {
        if (adapter.getItemCount() == 0) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    //邀请设备
    private void inviteSelectedDevices() {
        if (null != adapter) {
            // With no selection, only a tip is shown and canInvite stays true.
            if (null != adapter.getSelectedDeviceIds() && adapter.getSelectedDeviceIds().size() > 0) {
                canInvite = false;
                List<String> selectedDeviceList = adapter.getSelectedDeviceIds();
                // Converted to an array because the presenter and model take String[]. The model
                // then joins it into one deviceIds parameter.
                String[] sel = selectedDeviceList.toArray(new String[selectedDeviceList.size()]);
                mPresenter.inviteDevices(sel, friendId);
            } else {
                tips(getString(R.string.common_friend_check_share_device));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // While an invite is pending, canInvite is false and taps are ignored.
        if (v.getId() == R.id.btn_device_invite && canInvite == true) {
            inviteSelectedDevices();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.clearSelection();
    }
}

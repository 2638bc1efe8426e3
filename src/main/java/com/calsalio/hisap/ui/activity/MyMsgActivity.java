/*
 * Lists message categories and opens a category's own screen when one is tapped. On each onResume
 * the presenter is asked for the categories and answers through showMessageTypes or showError.
 * Both of those end in updateEmptyState, which shows either the list or the no-message view. A tap
 * goes through onMessageTypeClick, which maps the item's message type to an activity class by its
 * position in the paths list.
 */
package com.calsalio.hisap.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.calsalio.hisap.R;
import com.calsalio.message.sdk.bean.MessageTypeBean;
import com.calsalio.message.sdk.ui.adapter.MsgMainAdapter;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.calsalio.message.sdk.ui.messageMain.MsgMainContract;
import com.calsalio.message.sdk.ui.messageMain.MsgMainModel;
import com.calsalio.message.sdk.ui.messageMain.MsgMainPresenter;
import com.calsalio.message.sdk.ui.messageTypeList.device.HetMsgDeviceActivity;
import com.calsalio.message.sdk.ui.messageTypeList.friends.HetMsgFriendActivity;
import com.calsalio.message.sdk.ui.messageTypeList.invitation.HetMsgInvitationActivity;
import com.calsalio.message.sdk.ui.messageTypeList.system.HetMsgSysActivity;

import java.util.Arrays;
import java.util.List;

public class MyMsgActivity extends BaseHetMessageActivity<MsgMainPresenter, MsgMainModel> implements MsgMainContract.View {
    private MsgMainAdapter adapter;
    private RecyclerView   recyclerView;
    private LinearLayout   emptyView;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyMsgActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mymsg;
    }

    @Override
    public void initView() {
        super.initView();
        emptyView = (LinearLayout) findViewById(R.id.ll_nomsg);
        recyclerView = (RecyclerView) findViewById(R.id.rv_message_main);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        setTopBarTitle(getString(R.string.msg_center));
        resetTopBar();

        adapter = new MsgMainAdapter(this);
        recyclerView.setAdapter(adapter);

        // Types 0 to 3 open the four message activities in the order listed, and types 4 and 5
        // both open OperateMsgActivity.
        final List paths = Arrays.asList(HetMsgSysActivity.class, HetMsgFriendActivity.class,
                HetMsgDeviceActivity.class, HetMsgInvitationActivity.class, OperateMsgActivity.class, OperateMsgActivity.class);
        adapter.setOnItemClickListener((view, item, position) -> onMessageTypeClick(paths, view, item, position));
    }

    /**
     * handle message click
     *
     * @param paths target activities, indexed by message type
     */
    final void onMessageTypeClick(List paths, View view, Object item, int position) {
        MessageTypeBean info = (MessageTypeBean) item;
        int type = info.getMessageType();
        // Types outside the list are ignored; with six entries, a type of 6 or -1 opens nothing.
        if (type < 0 || type >= paths.size()) {
            return;
        }
        Class c = (Class) paths.get(type);
        jumpToTarget(c);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume refreshes the categories after the user comes back from a
        // category screen.
        mPresenter.fetchMessageTypes();
    }


    @Override
    public void showMessageTypes(List<MessageTypeBean> messageTypeBeanList) {
        adapter.setListAll(messageTypeBeanList);
        updateEmptyState();
    }

    @Override
    public void showError(String error) {
        // On error the adapter keeps whatever it held, so the list stays visible if an earlier
        // fetch filled it, and the empty view shows only if nothing has loaded.
        updateEmptyState();

    }

    /**
     * update the list view state: empty or not
     */
    private void updateEmptyState() {
        // Both visibilities come from the adapter's item count, so exactly one of the two views is
        // visible.
        boolean isEmpty = adapter.getItemCount() == 0;
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
}

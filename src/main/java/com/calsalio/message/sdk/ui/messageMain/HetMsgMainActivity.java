package com.calsalio.message.sdk.ui.messageMain;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.calsalio.basic.utils.NetworkUtil;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.MessageTypeBean;
import com.calsalio.message.sdk.ui.adapter.MsgMainAdapter;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.calsalio.message.sdk.ui.messageTypeList.device.HetMsgDeviceActivity;
import com.calsalio.message.sdk.ui.messageTypeList.friends.HetMsgFriendActivity;
import com.calsalio.message.sdk.ui.messageTypeList.invitation.HetMsgInvitationActivity;
import com.calsalio.message.sdk.ui.messageTypeList.operation.HetOperateMsgActivity;
import com.calsalio.message.sdk.ui.messageTypeList.system.HetMsgSysActivity;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.CommonToast;
import com.calsalio.ui.sdk.nulldataview.CommonNullDataView;
import com.calsalio.ui.sdk.nulldataview.INullDataView;
import com.calsalio.ui.sdk.nulldataview.NullDataViewListener;
import com.calsalio.ui.sdk.nulldataview.NullDataViewManager;

import java.util.List;

/**
 * Description :消息模块的第一个页面，即进入消息的入口
 */
public class HetMsgMainActivity extends BaseHetMessageActivity<MsgMainPresenter, MsgMainModel>
        implements MsgMainContract.View, NullDataViewListener {
    private MsgMainAdapter adapter;
    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private INullDataView nullDataView;
    private Context context;
    /**
     * 启动消息中心页面
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, HetMsgMainActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_message_main;
    }

    @Override
    public void initView() {
        super.initView();
        // This activity is the context for the adapter, the null-data view and the network checks.
        context=this;
        emptyContainer = findViewById(R.id.fl_empty_container);
        nullDataView = NullDataViewManager.getInstance().createView(context,this);
        // A custom null-data view is used only if the manager returns a View. Otherwise
        // CommonNullDataView is created and wired to this activity so its retry reaches onRetry.
        if (nullDataView!=null&&nullDataView instanceof View){
            emptyContainer.addView((View)nullDataView);
        }else{
            nullDataView = new CommonNullDataView(context);
            ((CommonNullDataView)nullDataView).setNullDataViewListener(this);
            emptyContainer.addView((View)nullDataView);
        }
        recyclerView = findViewById(R.id.rv_message_main);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置布局管理器
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        setTopBarTitle(getString(R.string.common_msg_title_msg_center));
        resetTopBar();
        adapter = new MsgMainAdapter(context);
        recyclerView.setAdapter(adapter);
        // Taps need a network. Without one, only a toast is shown and nothing opens.
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object itemData, int position) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    MessageTypeBean model = (MessageTypeBean) itemData;
                    // Type codes are 0 system, 1 friends, 2 device, 3 invitation and 5 operation.
                    // Any other code, 4 included, does nothing.
                    switch (model.getMessageType()) {
                        case 0:
                            //系统消息
                            jumpToTarget(HetMsgSysActivity.class);
                            break;
                        case 1:
                            //好友信息
                            jumpToTarget(HetMsgFriendActivity.class);
                            break;
                        case 2:
                            //设备提醒
                            jumpToTarget(HetMsgDeviceActivity.class);
                            break;
                        case 3:
                            //I邀请信息
                            jumpToTarget(HetMsgInvitationActivity.class);
                            break;
                        case 5:
                            //运营消息
                            jumpToTarget(HetOperateMsgActivity.class);
                            break;
                        default:
                            break;

                    }
                } else {
                    CommonToast.showToastById(context,R.string.common_msg_no_network_toast);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The types are fetched again each time this screen returns to the front.
        refreshData();
    }

    @Override
    public void onHintClicked() {
        // Retry from the null-data view follows the same path as resume.
        refreshData();
    }

    /**
     * 网络为空不展示数据，不关联任何接口，值展示空页面提示信息
     */
    private void refreshData() {
        // Offline, no request is made. The list is hidden and the no-network hint is shown
        // instead.
        if (NetworkUtil.isNetworkAvailable(context)) {
            mPresenter.fetchMessageTypes();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            nullDataView.showHint(getString(R.string.common_msg_no_network));
        }
    }

    @Override
    public void showMessageTypes(List<MessageTypeBean> list) {
        adapter.setListAll(list);
        // An empty result shows the "no message" state instead of a blank list.
        updateEmptyState();
    }

    @Override
    public void showError(String error) {
        // Every error shows the same failure text, and the error string itself is never displayed.
        recyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        nullDataView.showMessage(getString(R.string.common_msg_get_data_failure));
    }

    /**
     * After each update exactly one of the list and the empty container is visible.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            nullDataView.showMessage(getString(R.string.common_msg_no_msg));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
    }
}

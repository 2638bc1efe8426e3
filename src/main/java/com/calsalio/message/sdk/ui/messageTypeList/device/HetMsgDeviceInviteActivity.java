/*
 * Shows one device-share invite, taken from the MessageBean passed under "deviceMsg", and lets the
 * user agree to it. The user icon and title come from the message. The device icon and name arrive
 * later through an Rx event. Agreeing is two presenter calls chained through onActionSuccess: the
 * agree request first, then the message update. Only after the update succeeds is the agree button
 * hidden and a success event posted.
 */
package com.calsalio.message.sdk.ui.messageTypeList.device;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.base.RxManage;
import com.calsalio.message.sdk.R;
import com.calsalio.message.sdk.bean.DeviceDetailBean;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.message.sdk.ui.base.BaseHetMessageActivity;
import com.calsalio.message.sdk.utils.MessageUtils;

public class HetMsgDeviceInviteActivity extends
        BaseHetMessageActivity<MsgDevicePresenter, MsgDeviceInviteModel> implements MsgDeviceContract.View {

    private SimpleDraweeView userIcon;
    private SimpleDraweeView deviceIcon;
    private TextView deviceName;
    private TextView userName;
    private TextView deviceDetailText;

    private Button agreeButton;

    private Context context;
    private DeviceDetailBean deviceDetail;
    private MessageBean message;

    @Override
    public int getLayoutId() {
        return R.layout.het_message_activity_message_device_invite;
    }

    @Override
    public void initView() {
        super.initView();
        context = this;
        setTopBarTitle(getString(R.string.common_msg_title_device));
        resetTopBar();

        userIcon = (SimpleDraweeView) findViewById(R.id.sv_user);
        deviceIcon = (SimpleDraweeView) findViewById(R.id.sv_device);
        deviceName = (TextView) findViewById(R.id.tv_device_name);
        userName = (TextView) findViewById(R.id.tv_user_name);
        deviceDetailText = (TextView) findViewById(R.id.tv_device_detail);
        agreeButton = (Button) findViewById(R.id.btn_invite_agree);

        // The extras must hold a "deviceMsg" entry; without it this line throws, and the later
        // message calls would fail too.
        message = (MessageBean) getIntent().getExtras().getSerializable("deviceMsg");
        // Status 2 means already agreed, so the detail text is shown in place of the button.
        updateButtons();

        userIcon.setImageURI(message.getIcon() == null ? null : Uri.parse(message.getIcon()));
        // The title is shortened to a limit of 16 by MessageUtils.truncate, and the device name to
        // 10 further down.
        userName.setText(MessageUtils.truncate(message.getTitle(), 16));

        // The device detail comes from this event, not from this screen's presenter. Until it
        // arrives, deviceDetail stays null.
        RxManage.getInstance().register("het_event_msg_get_device_detail", o -> handleDeviceDetail(o));
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the device detail has arrived.
                if(deviceDetail != null)
                    mPresenter.agreeDeviceInvite(message.getBusinessParam());
            }
        });
    }

    private void handleDeviceDetail(Object o) {
        if (o != null) {
            // Null events are ignored. Any other payload is cast to DeviceDetailBean and kept for
            // the agree check.
            deviceDetail = (DeviceDetailBean)o;
            showDeviceDetail(deviceDetail);
        }
    }

    private void showDeviceDetail(DeviceDetailBean result) {
        deviceIcon.setImageURI(result.getProductIcon() == null ? null : Uri.parse(result.getProductIcon()));
        deviceName.setText(MessageUtils.truncate(result.getProductName(), 10));
    }

    private void updateButtons(){
        if(message != null){
            if(message.getStatus() == 2){// 表示已同意
                deviceDetailText.setVisibility(View.VISIBLE);
                agreeButton.setVisibility(View.GONE);
            } else {
                deviceDetailText.setVisibility(View.GONE);
                agreeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Agreeing takes two steps: agree, then the message update.
     */
    @Override
    public void onActionSuccess(int action) {
        switch (action){
            case MsgDeviceContract.ACTION_UPDATE_SUCCESS:
                deviceDetailText.setVisibility(View.VISIBLE);
                agreeButton.setVisibility(View.GONE);
                // Other subscribers are told of the agreement, and the success text is carried as
                // the payload.
                mPresenter.mRxManage.post("het_event_msg_agree_device_invite_success", getString(R.string.common_msg_agree_invite_share_device));
                break;
            case MsgDeviceContract.ACTION_AGREE_SUCCESS:
                // The message update runs only after the agree request has succeeded, using the
                // same message's id.
                mPresenter.updateMessage(String.valueOf(message.getMessageId()));
                break;
        }
    }

    /**
     * Both failures only show a tip and leave the agree button visible, so the user can tap again.
     */
    @Override
    public void onActionError(int action) {
        switch (action){
            case MsgDeviceContract.ACTION_AGREE_ERROR:
                tips(getString(R.string.common_msg_share_device_fail));
                break;
            case MsgDeviceContract.ACTION_UPDATE_ERROR:
                tips(getString(R.string.common_msg_update_fail));
                break;
        }
    }

}

/*
 * Shows the user found for a share request and lets the device owner send the invitation. initView
 * reads the "DeviceShareUserBean", "DeviceBean" and "Account" extras that DeviceShareActivity
 * puts, shows the avatar and name, and sets the button from the user's share flag. onAuthClick
 * calls DeviceApi.invite with the account and device id and reports the outcome as a tip, using
 * the server's message when there is one and a local string otherwise. The progress dialog shown
 * before the request is hidden in both the result callback and the error callback.
 */
package com.calsalio.device.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calsalio.basic.dlg.HetProgressDlg;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.logic.bean.DeviceShareUserBean;
import com.calsalio.device.logic.control.DeviceApi;

import rx.functions.Action1;

/**
 * 被分享者的信息
 */
public class DeviceShareUserInfoActivity extends BaseDeviceActivity {

    private SimpleDraweeView header;
    private TextView nickname;
    private Button authorizationBtn;

    /**
     * Null when the extra is absent; the avatar, name and button then keep their layout defaults,
     * and onAuthClick does nothing.
     */
    private DeviceShareUserBean deviceShareUserBean;
    private DeviceBean deviceBean;
    private String mAccount;

    @Override
    public int getLayoutId() {
        return R.layout.device_share_user_info_activity;
    }

    @Override
    public void initView() {
        super.initView();
        deviceShareUserBean = (DeviceShareUserBean) getIntent().getSerializableExtra("DeviceShareUserBean");
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("DeviceBean");
        mAccount = getIntent().getStringExtra("Account");
        setTopTitle(getResources().getString(R.string.device_permission_shared_user_info));
        header = (SimpleDraweeView) findViewById(R.id.device_share_header);
        nickname = (TextView) findViewById(R.id.device_share_user);
        authorizationBtn = (Button) findViewById(R.id.button_authorization);

        if (deviceShareUserBean != null) {
            Uri uri = Uri.parse(deviceShareUserBean.getAvatar());
            header.setImageURI(uri);
            nickname.setText(deviceShareUserBean.getUserName());
            // Share flag 1 keeps the button enabled with the share title, and 2 disables it with
            // the already-shared title. Any other value leaves the button as the layout defines
            // it.
            if (deviceShareUserBean.getShare() == 1) {
                authorizationBtn.setText(getString(R.string.device_permission_share_title));
                authorizationBtn.setEnabled(true);
            } else if (deviceShareUserBean.getShare() == 2) {
                authorizationBtn.setText(getString(R.string.device_permission_alreadly_share_title));
                authorizationBtn.setEnabled(false);
            }
        }
    }

    /**
     * All three extras must be present; if any is missing, no request is sent and no feedback is
     * shown. The button's enabled state, set in initView, decides whether the click can reach this
     * method for an already shared user.
     */
    public void onAuthClick(View view) {
        //邀请其他人
        if (deviceShareUserBean != null && deviceBean != null && mAccount != null) {
            HetProgressDlg.getProgressDlg().show(this, getResources().getString(R.string.device_permission_share_ing));
            DeviceApi.getApi().invite(mAccount, deviceBean.getDeviceId()).subscribe(new Action1<ApiResult<String>>() {
                @Override
                public void call(ApiResult<String> stringApiResult) {
                    HetProgressDlg.getProgressDlg().hide();
                    // Code 0 counts as success; any other code counts as failure. For example,
                    // code 1 with an empty msg shows the local share-failed string.
                    int errcode = stringApiResult.getCode();
                    if (errcode == 0) {
                        String infoMsg = stringApiResult.getMsg();
                        tips(TextUtils.isEmpty(infoMsg) ? getResources().getString(R.string.device_permission_share_sucess) : infoMsg);
                    } else {
                        String failMsg = stringApiResult.getMsg();
                        tips(TextUtils.isEmpty(failMsg) ? getResources().getString(R.string.device_permission_share_failed) : failMsg);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (throwable != null) {
                        throwable.printStackTrace();
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            tips(throwable.getMessage());
                        }
                    }
                    // Hidden after any tip, and also when the throwable itself is null.
                    HetProgressDlg.getProgressDlg().hide();
                }
            });
        }
    }
}

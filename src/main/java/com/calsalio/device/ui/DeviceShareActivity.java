/*
 * Screen where a device's owner enters another user's phone number or email address to share the
 * device with that user. initView reads the device from the "DeviceBean" intent extra.
 * onInvisitClick validates the typed account, asks DeviceApi to look the account up for this
 * device, and, when the result carries data, opens DeviceShareUserInfoActivity with the device,
 * the found user and the account. Empty results and errors only close the loading dialog and show
 * any message the server or the exception carried.
 */
package com.calsalio.device.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calsalio.basic.dlg.HetProgressDlg;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.Validator;
import com.calsalio.device.base.BaseDeviceActivity;
import com.calsalio.device.logic.bean.DeviceShareUserBean;
import com.calsalio.device.logic.control.DeviceApi;

import rx.functions.Action1;

/**
 * 邀请他人共享设备
 */

public class DeviceShareActivity extends BaseDeviceActivity {

    private EditText device_share_edittext;
    /**
     * Null when the launching intent had no "DeviceBean" extra; onInvisitClick then still
     * validates the input but sends no request.
     */
    private DeviceBean deviceBean;

    @Override
    public int getLayoutId() {
        return R.layout.device_share_activity;
    }

    @Override
    public void initView() {
        super.initView();
        setTopTitle(getResources().getString(R.string.device_permission_share_title));
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("DeviceBean");
        device_share_edittext = (EditText) findViewById(R.id.device_share_edittext);
    }

    @Override
    public void onBackPressed() {
        // The loading dialog is hidden here as well, since a pending lookup may still be showing
        // it when the user leaves.
        super.onBackPressed();
        hideLoadingDialog();
    }

    /**
     * Passes three checks in order: a non-empty account, an email or mobile format, and a device
     * with an id. The first two show a tip on failure and return, while a missing device ends the
     * click silently.
     */
    public void onInvisitClick(View view) {
        final String account = device_share_edittext.getText().toString();

        if (TextUtils.isEmpty(account)) {
            tips(getResources().getString(R.string.device_permission_shared_validate_account1));
            return;
        }

        boolean isEmail = Validator.isEmail(account);
        boolean isMobile = Validator.isMobile(account);
        // An account passes when either validator accepts it, so an email address passes even
        // though it is not a mobile number.
        if (!isEmail && !isMobile) {
            tips(getResources().getString(R.string.device_permission_shared_validate_account2));
            return;
        }

        if (deviceBean != null && !TextUtils.isEmpty(deviceBean.getDeviceId())) {
            showLoadingDialog(getResources().getString(R.string.device_permission_invisit_ing));
            DeviceApi.getApi().getUserByAccount(account,deviceBean.getDeviceId()).subscribe(new Action1<ApiResult<DeviceShareUserBean>>() {
                @Override
                public void call(ApiResult<DeviceShareUserBean> deviceShareUserBeanApiResult) {
                    HetProgressDlg.getProgressDlg().hide();
                    // A null result or null data counts as failure; a tip appears only if the
                    // server sent a message, otherwise the user sees nothing.
                    if (deviceShareUserBeanApiResult == null || deviceShareUserBeanApiResult.getData() == null) {
                        hideLoadingDialog();
                        if (deviceShareUserBeanApiResult != null && !TextUtils.isEmpty(deviceShareUserBeanApiResult.getMsg())) {
                            tips(deviceShareUserBeanApiResult.getMsg());
                        }
                        return;
                    }
                    // These keys must match the ones DeviceShareUserInfoActivity reads:
                    // "DeviceBean", "DeviceShareUserBean" and "Account".
                    Bundle mBundle =  new Bundle();
                    mBundle.putSerializable("DeviceBean",deviceBean);
                    mBundle.putSerializable("DeviceShareUserBean",deviceShareUserBeanApiResult.getData());
                    mBundle.putString("Account",account);
                    jumpToTarget(DeviceShareUserInfoActivity.class,mBundle);
                    hideLoadingDialog();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // The dialog closes first, so it is gone even when the throwable is null or
                    // has no message to show.
                    hideLoadingDialog();
                    if (throwable != null) {
                        throwable.printStackTrace();
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            tips(throwable.getMessage());
                        }
                    }
                }
            });
        }

    }
}

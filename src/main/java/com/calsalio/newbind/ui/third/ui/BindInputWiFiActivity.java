/*
 * Password step before binding: a dialog prefilled from saved SSID info collects the Wi-Fi
 * password, and the next button stays disabled until that dialog is accepted. Resuming with Wi-Fi
 * connected reshows the dialog, while no Wi-Fi or a failed SSID request runs checkWifiState to
 * prompt for settings. onStartBind builds the router info from the dialog and passes it, with
 * deviceBean, to BindingActivity in one bundle.
 */
package com.calsalio.newbind.ui.third.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.view.widget.WiFiInputDialog;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import rx.functions.Action1;

/**
 * 输入wifi密码框
 */

public class BindInputWiFiActivity extends NewBindBaseActivity {

    private CommonDialog commonDialog;
    private WiFiInputDialog wifiInputDialog;
    private Button nextButton;

    @Override
    public int getLayoutId() {
        return R.layout.bind_input_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause always dismisses the dialog, so it is shown again here while Wi-Fi is up;
        // otherwise checkWifiState chooses a settings prompt.
        if (Utils.isWifiConnected(this)) {//wifi 连接
            if (wifiInputDialog != null && !wifiInputDialog.isShowing()) {
                wifiInputDialog.show();
            }
        } else {//wifi 断开
            checkWifiState();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (wifiInputDialog != null) {
            wifiInputDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with requestSsidInfo in initDialogs, which subscribes through the same Wi-Fi input
        // API.
        HeTBindApi.getInstance().getWiFiInputApi().unsubscribeAll();
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getResources().getString(R.string.add_devices));

        nextButton = (Button) findViewById(R.id.bind_next);
        // Stays disabled until the password dialog is accepted in initDialogs.
        nextButton.setEnabled(false);
        initDialogs();
    }

    /**
     * 下一步事件
     */
    public void onStartBind(View view) {
        // The router info comes from the dialog's current password and its 5 GHz flag; with no
        // dialog, the password is empty and the flag is false.
        boolean is5GAp = wifiInputDialog == null ? false : wifiInputDialog.is5GAp();
        SSidInfoBean ssBean = HeTBindApi.getInstance().getWiFiInputApi().createSsidInfo(wifiInputDialog == null ? "" : wifiInputDialog.getPassword(), is5GAp);

        Bundle bundle = new Bundle();
        // Both beans travel in one bundle; BindGuideActivity reads its device bean under the same
        // "DeviceProductBean" key.
        bundle.putSerializable("DeviceProductBean", deviceBean);
        bundle.putSerializable("SSidInfoBean", ssBean);
        jumpToTarget(BindingActivity.class, bundle);
        closeActivity();
    }

    /**
     * 初始化密码输入框
     */
    private void initDialogs() {
        commonDialog = new CommonDialog(this);
        commonDialog.setCancelable(false);
        // Unlike BindGuideActivity, this dialog gets a hint text and has no length check.
        wifiInputDialog = new WiFiInputDialog(this, getResources().getString(R.string.please_inut_pass)
                , new WiFiInputDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, String password, boolean confirm) {

                // The confirm flag is not read, so both dialog buttons behave alike: Chinese text
                // is rejected with a tip and the dialog stays, and anything else dismisses it and
                // enables next.
                if (Utils.containsChinese(password)) {//输入密码中是否有中文
                    tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
                } else {
                    dialog.dismiss();
                    nextButton.setEnabled(true);
                }
            }

            @Override
            public void onSettingsClick(Dialog dialog) {
                dialog.dismiss();
                openSystemSettings();
            }
        });
        // Not cancelable, so only the dialog's own buttons close it.
        wifiInputDialog.setCancelable(false);

        HeTBindApi.getInstance().getWiFiInputApi().requestSsidInfo(this, new Action1<SSidInfoBean>() {
            @Override
            public void call(SSidInfoBean sSidInfoBean) {
                // A null result leaves the dialog hidden; otherwise the SSID fills the title
                // (empty if null), the saved password is prefilled, the dialog is shown, and any
                // settings prompt is closed.
                if (sSidInfoBean != null) {
                    String title = String.format(getResources().getString(R.string.wifi_title)
                            , sSidInfoBean.getSsid() == null ? "" : sSidInfoBean.getSsid());
                    wifiInputDialog.setTitleText(title);
                    wifiInputDialog.setPassword(sSidInfoBean.getPass() == null ? "" : sSidInfoBean.getPass());
                    wifiInputDialog.show();

                    if (commonDialog != null) {
                        commonDialog.dismiss();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the dialog is hidden and checkWifiState decides what to show.
                if (wifiInputDialog != null) {
                    wifiInputDialog.dismiss();
                }
                checkWifiState();
            }
        });

    }

    private void checkWifiState() {
        // Acts only for non-AP bind types. With Wi-Fi off it offers settings; when the AP module
        // is neither ready nor enabled for the module id, or the phone is off the target Wi-Fi,
        // next is disabled again if the dialog holds no password; otherwise the not-AP prompt
        // links to settings.
        if (!isApBindType()) {
            if (!Utils.isWifiConnected(this)) {//Wi-Fi被关闭
                showCommonDialog(getResources().getString(R.string.new_bind_wifi_check_wifi),
                        getResources().getString(R.string.new_bind_wifi_oh_yes), new BaseAbstractDialog.CommonDialogCallBack() {
                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onConfirmClick(String... args) {
                                openSystemSettings();
                            }
                        });

            } else if ((!isApModuleReady() && !ApModuleManager.isEnabledInModuleManager(deviceBean.getModuleId())) || !isConnectedToTargetWifi()) {
                /** AP模块不可用 或者 没有连接到设备AP */
                if (wifiInputDialog != null) {
                    if (TextUtils.isEmpty(wifiInputDialog.getPassword())) {
                        nextButton.setEnabled(false);
                    }
                }
            } else {
                /** AP模块就绪，已经连接到设备AP */
                showCommonDialog(getResources().getString(R.string.new_bind_wifi_check_wifi_not_ap),
                        getResources().getString(R.string.new_bind_wifi_oh_yes), new BaseAbstractDialog.CommonDialogCallBack() {
                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onConfirmClick(String... args) {
                                openSystemSettings();
                            }
                        });
            }
        }
    }

    /**
     * 显示只有标题的提示框
     */
    private void showCommonDialog(String title, String confirmMsg, BaseAbstractDialog.CommonDialogCallBack callBack) {
        // The single dialog is dismissed and fully reconfigured before each show, so nothing from
        // the previous prompt carries over; it is created here only if initDialogs has not run.
        if (commonDialog != null) {
            commonDialog.dismiss();
        } else {
            commonDialog = new CommonDialog(this);
        }
        commonDialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        commonDialog.setTitle(title);
        commonDialog.setHint(confirmMsg);
        commonDialog.setMessageRes(Gravity.CENTER);
        commonDialog.setMessageGravity(Gravity.CENTER);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setMessageVisibility(View.GONE);
        commonDialog.setRightButtonText(getString(R.string.bind_cancel));
        commonDialog.setCallBack(callBack);
        commonDialog.show();
    }
}

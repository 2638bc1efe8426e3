/*
 * Guide screen shown before binding a device: it loads a guide page into a WebView from a URL the
 * data API returns for the device product passed in the intent, and asks for the current Wi-Fi
 * password in a dialog prefilled from saved SSID info. The next button follows a checkbox, and is
 * enabled up front for Bluetooth-type bindings. Each resume either reshows the password dialog
 * while Wi-Fi is connected or runs checkBindState to prompt the user toward system settings. The
 * accepted password is kept in wifiPassword, and onStartBind combines it with the live SSID and
 * BSSID to hand off to BindingActivity.
 */
package com.calsalio.newbind.ui.third.ui;

import android.app.Dialog;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.view.widget.WiFiInputDialog;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import rx.functions.Action1;

public class BindGuideActivity extends NewBindBaseActivity {

    private final int requestCode = 190;
    private WebSettings webSettings;
    private WebView webView;
    private CheckBox rememberCheckBox;
    private Button nextButton;
    private CommonDialog commonDialog;
    /**
     * Last password accepted from the dialog, empty until then; onStartBind sends it as the router
     * password.
     */
    private String wifiPassword = "";

    private WiFiInputDialog wifiInputDialog;
    private int maxRetries = 3;

    @Override
    public int getLayoutId() {
        return R.layout.bind_guide_activity;
    }

    /**
     * Runs on every resume, so the next button's enabled state is recomputed from the checkbox
     * each time the screen returns, and the checkbox listener is reinstalled in place of the
     * previous one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (rememberCheckBox.isChecked()) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        // onPause always dismisses the dialog, so while Wi-Fi is connected it is shown again here;
        // without Wi-Fi, checkBindState picks which settings prompt to show.
        if (Utils.isWifiConnected(this)) {
            if (wifiInputDialog != null && !wifiInputDialog.isShowing()) {
                wifiInputDialog.show();
            }
        } else {
            checkBindState();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, which reshows the dialog only when Wi-Fi is up and the dialog is
        // not already showing.
        if (wifiInputDialog != null) {
            wifiInputDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with requestSsidInfo in initWifiDialog, which subscribes through the same Wi-Fi
        // input API.
        HeTBindApi.getInstance().getWiFiInputApi().unsubscribeAll();
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getResources().getString(R.string.add_devices));
        setRightIcon(R.mipmap.bind_right_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReadMe();
            }
        });

        rememberCheckBox = (CheckBox) findViewById(R.id.remeber);
        nextButton = (Button) findViewById(R.id.bind_next);

        // The intent must carry a serializable "DeviceProductBean" extra; deviceBean is the
        // inherited field the rest of this screen reads, and it is set before the web view and
        // dialogs that use it.
        deviceBean = (DeviceProductBean) getIntent().getExtras()
                .getSerializable("DeviceProductBean");
        initWebView();
        Thread.currentThread().getName();

        boolean isBleKind = false;
        try {
            // A bind type counts as Bluetooth when BleModuleManager says so or when it equals 2;
            // for those the next button is enabled without the checkbox and Bluetooth readiness is
            // checked right away.
            if (BleModuleManager.isBleBindMode(deviceBean.getBindType())
                    || deviceBean.getBindType() == 2) {
                isBleKind = true;
            }
            if (isBleKind) {
                nextButton.setEnabled(true);
                HeTBindApi.getInstance().getBindApi().isBluetoothReady(this, deviceBean.getBindType());
            }
        } catch (Exception e) {
            // Any failure in this block, including a missing device bean, is shown to the user
            // through tips with the exception message, and setup continues.
            e.printStackTrace();
            tips(e.getMessage());
        }

        // The guide URL arrives asynchronously; a null or empty URL leaves the web view blank, and
        // errors are only printed.
        HeTBindApi.getInstance().getDataApi().openAddDevicePage(new Action1<String>() {
            @Override
            public void call(String s) {
                if (!TextUtils.isEmpty(s)) {
                    webView.loadUrl(s);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }, deviceBean);

        // Runs after deviceBean is set, because the dialog's failure path calls checkBindState,
        // which reads the bean's module id.
        initWifiDialog();
    }


    private void initWebView() {

        webView = (WebView) findViewById(R.id.bind_webview);
        webView.setHorizontalScrollBarEnabled(false);
        webSettings = webView.getSettings();
        // GBK applies only to pages that do not declare their own charset.
        webSettings.setDefaultTextEncodingName("GBK");
        // With no cache, the guide page is fetched from the network on every load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        //缩放操作
        webSettings.setSupportZoom(false);
        //不显示webview缩放按钮
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, hence the version check; compatibility mode
        // lets an HTTPS page load some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上开启混合模式加载
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Builds the password dialog and asks the Wi-Fi input API for saved SSID info; the dialog is
     * first shown only when that info arrives, and a failed request leads to checkBindState
     * instead.
     */
    private void initWifiDialog() {
        commonDialog = new CommonDialog(this);
        commonDialog.setCancelable(false);

        wifiInputDialog = new WiFiInputDialog(this, null, new WiFiInputDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, String password, boolean confirm) {
                // A null password is ignored and the dialog stays open; a password with Chinese
                // characters is rejected with a tip and also keeps the dialog open.
                if (password != null) {
                    if (Utils.containsChinese(password)) {//输入密码中是否有中文
                        tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
                    } else {
                        // Stored before the confirm check, so the cancel path also records what
                        // was typed.
                        wifiPassword = password;
                        if (confirm) {
                            // Lengths 1 to 7 are rejected, while an empty password passes as well
                            // as 8 or more: "abc" (3) shows the tip, and both "" and "12345678"
                            // dismiss the dialog.
                            if (password.length() < 8 && password.length() != 0) {
                                tips(getResources().getString(R.string.bind_wifi_pass_eight));
                            } else {
                                dialog.dismiss();

                                boolean is5GAp = wifiInputDialog == null ? false : wifiInputDialog.is5GAp();
                                // The SSID info is built from the dialog's own current password
                                // and its 5 GHz flag; the returned bean is not kept here.
                                HeTBindApi.getInstance().getWiFiInputApi().createSsidInfo(wifiInputDialog == null ? "" : wifiInputDialog.getPassword(), is5GAp);

                            }
                        } else {
                            // Declining the dialog leaves the whole screen.
                            dialog.dismiss();
                            closeActivity();
                        }
                    }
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
                // open settings prompt is closed.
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
                // When SSID info cannot be loaded, the dialog is hidden and checkBindState decides
                // which settings prompt to show.
                if (wifiInputDialog != null) {
                    wifiInputDialog.dismiss();
                }
                checkBindState();
            }
        });

    }

    private void checkBindState() {
        // Acts only for non-AP bind types: with Wi-Fi off it offers system settings, and when the
        // AP module is ready or enabled for this device's module id and the phone is on the target
        // Wi-Fi, it shows the not-AP prompt, also linking to settings.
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

        // One dialog instance is reused: an existing one is dismissed and then fully reconfigured,
        // so the title, hint and callback of an earlier prompt never carry over; it is created
        // here only if initWifiDialog has not run.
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

    /**
     * 下一步事件
     */
    public void onStartBind(View view) {
        // The SSID comes from the live connection, not the dialog; an empty one shows a tip and
        // keeps this screen open.
        String ssid = Utils.getWifiSsid(this);

        if (TextUtils.isEmpty(ssid)) {
            tips(getResources().getString(R.string.bind_ssid_null));
            return;
        }
        Logc.e("===uu onStartBind " + ssid);
        // BSSID and SSID come from the current connection and the password is the last one the
        // dialog accepted, empty if none; both beans go to BindingActivity and this screen closes.
        SSidInfoBean ssBean = new SSidInfoBean(Utils.getWifiBssid(this), ssid, wifiPassword);
        jumpWithBeans(deviceBean, ssBean, BindingActivity.class);
        closeActivity();
    }
}

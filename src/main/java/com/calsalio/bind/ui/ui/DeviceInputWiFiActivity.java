/*
 * Collects the Wi-Fi name and password that a device will be bound with, then starts binding
 * through the bind API. initView reads the product from the launching intent and sets up the
 * page's WebView. For Bluetooth-style bind types it hides the Wi-Fi form; otherwise it guards the
 * password field against Chinese text and short entries. It also asynchronously loads a help page
 * URL and any stored SSID and password. onStartBind either goes straight to a location-service
 * check, or first passes through Bluetooth and location-permission checks. It ends in doWifiBind,
 * which hands an SSidInfoBean to a third-party listener or to DeviceScanActivity. The productBean
 * set in initView and the single reused dialog are shared by all of these steps.
 */
package com.calsalio.bind.ui.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.modules.ap.ApModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ap.utils.WifiUtils;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.utils.Utils;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.Log.LogAgent;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.widget.edittext.HidePwdEditText;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import rx.functions.Action1;

/**
 * 输入WiFi界面
 */
public class DeviceInputWiFiActivity extends BaseBindActivity {
    /**
     * Holds the router password; its text is read in doWifiBind and can also be set from outside
     * through setPasswordAndBind.
     */
    private HidePwdEditText passwordInput;

    private TextView ssidView;
    private CheckBox rememberCheckBox;
    private Button nextButton;
    private View wifiMainLayout;
    private WebView webView;
    private WebSettings webSettings;
    /**
     * Created at the end of initView, and recreated by showConfirmDialog if it is still null, so
     * that only one prompt is shown at a time.
     */
    private CommonDialog dialog; // 显示错误信息的弹框

    /**
     * Passed to startActivityForResult in enableBluetooth and matched in onActivityResult to
     * report whether the user turned Bluetooth on.
     */
    private final int bleRequestCode = 190; // 开启蓝牙的请求码
    /**
     * Passed with the location settings intent in openLocationSettings and matched in
     * onActivityResult to re-check the location service.
     */
    private int locationRequestCode = 3; // 开启位置信息的请求码


    @Override
    public int getLayoutId() {
        return R.layout.device_input_ssid_activity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getResources().getString(R.string.bind_type_top_name));
        // The extras must hold the product serialized under its class's simple name; if the intent
        // has no extras, getExtras returns null and this line throws before the try block below.
        productBean = (DeviceProductBean) getIntent().getExtras().getSerializable(DeviceProductBean.class.getSimpleName());
        initWebView();
        Thread.currentThread().getName();

        ssidView = (TextView) findViewById(R.id.ssid);
        passwordInput = (HidePwdEditText) findViewById(R.id.pass);
        rememberCheckBox = (CheckBox) findViewById(R.id.remeber);
        wifiMainLayout = findViewById(R.id.bind_wifi_main);
        nextButton = (Button) findViewById(R.id.bind_next);
        nextButton.setEnabled(true);
        //true: 非AP设备配网，不需要输入wifi密码、选择wifi功能隐藏
        boolean isBleKind = false;
        try {
            // A bind type counts as Bluetooth-style if BleModuleManager says so, or if it equals
            // 2, the same value that isBindTypeTwo treats specially elsewhere.
            if (BleModuleManager.isBleBindMode(productBean.getBindType())
                    || productBean.getBindType() == 2) {
                isBleKind = true;
            }

            if (isBleKind) {
                wifiMainLayout.setVisibility(View.GONE);
                nextButton.setEnabled(true);
                // Lets the bind API check whether Bluetooth is usable for this bind type before
                // the user taps Next.
                HeTBindApi.getInstance().getBindApi().isBluetoothReady(this, productBean.getBindType());
            } else {
                passwordInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The checks run in order, and each one sets the button again, so the
                        // length check and then the Wi-Fi check decide the final state. For
                        // example, "abc" (length 3) disables Next, while an empty field is allowed
                        // for open networks. "12345678" enables Next only if the phone is on
                        // Wi-Fi.
                        if (Utils.containsChinese(s.toString())) {
                            tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
                            nextButton.setEnabled(false);
                        } else {
                            nextButton.setEnabled(true);
                        }

                        if (s == null || (s.length() < 8 && s.length() != 0)) {
                            nextButton.setEnabled(false);
                        } else {
                            nextButton.setEnabled(true);
                        }
                        // 判断网络是不是wifi网络，不是的话不允许点击下一步
                        if (!Utils.isWifiConnected(DeviceInputWiFiActivity.this)) {
                            nextButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // Rejects each inserted chunk that contains Chinese, as a whole. Returning ""
                // drops the insertion, and returning source keeps it unchanged, so pasting "ab"
                // plus one Chinese character inserts nothing.
                passwordInput.setFilters(new InputFilter[]{new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        Logc.i("-start-" + start + "-end-" + end + "-dstart-" + dstart + "-dend-" + dend);
                        if (Utils.containsChinese(source.toString())) {

                            tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
                            source = "";
                        }
                        return source;
                    }
                }});
            }

        } catch (Exception e) {
            e.printStackTrace();
            tips(e.getMessage());
        }
        // Loads the product's add-device page into the WebView; an empty URL is ignored, and
        // errors are only printed.
        HeTBindApi.getInstance().getDataApi().openAddDevicePage(new Action1<String>() {
            @Override
            public void call(String url) {
                onUrlLoaded(url);
            }

            public void onUrlLoaded(String url) {
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onUrlError(throwable);
            }

            public void onUrlError(Throwable throwable) {
                throwable.printStackTrace();
            }
        }, productBean);

        // 读取wifi的账户和密码
        HeTBindApi.getInstance().getWiFiInputApi().requestSsidInfo(this, new Action1<SSidInfoBean>() {
            @Override
            public void call(SSidInfoBean sSidInfoBean) {
                onSsidInfo(sSidInfoBean);
            }

            public void onSsidInfo(SSidInfoBean sSidInfoBean) {
                if (sSidInfoBean != null) {
                    ssidView.setText(sSidInfoBean.getSsid() == null ? "" : sSidInfoBean.getSsid());
                    passwordInput.setText(sSidInfoBean.getPass() == null ? "" : sSidInfoBean.getPass());

                    // The dialog may still be null here, because it is created only at the last
                    // step of initView.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onSsidError(throwable);
            }

            public void onSsidError(Throwable throwable) {
                // When no SSID can be read, any stale SSID and password are cleared, and the
                // button state is re-evaluated, which may prompt the user to join a Wi-Fi network.
                if (!TextUtils.isEmpty(ssidView.getText())) {
                    ssidView.setText("");
                    passwordInput.setText("");
                    updateNextButtonState();
                }
            }
        });

        // Created after the async requests are issued, so showConfirmDialog normally reuses this
        // instance instead of building a new one.
        dialog = new CommonDialog(this);
    }

    /***
     * 判断是否将下一步禁止点击
     */
    private void updateNextButtonState() {
        // Checks run in order: bind type two always enables Next; otherwise the phone must be on
        // Wi-Fi, must not be on the device's own hotspot, and must have a password typed.
        if (isBindTypeTwo()) {
            nextButton.setEnabled(true);
            return;
        }
        if (!Utils.isWifiConnected(DeviceInputWiFiActivity.this)) {
            nextButton.setEnabled(false);
            showConfirmDialog(getResources().getString(R.string.bind_wifi_tips),
                    getResources().getString(R.string.bind_wifi_check_wifi),
                    getResources().getString(R.string.bind_wifi_oh_yes),
                    new BaseAbstractDialog.CommonDialogCallBack() {

                        @Override
                        public void onCancelClick() {

                        }

                        @Override
                        public void onConfirmClick(String... params) {
                            openWifiSettings();
                        }
                    });
        } else if ((isApModule() || ApModuleManager.isSupportedExtended(productBean.getModuleId()))
                && isConnectedToDeviceWifi()) {
            nextButton.setEnabled(false);
            showConfirmDialog(getResources().getString(R.string.bind_wifi_tips),
                    getResources().getString(R.string.bind_wifi_check_wifi_not_ap),
                    getResources().getString(R.string.bind_wifi_oh_yes),
                    new BaseAbstractDialog.CommonDialogCallBack() {

                        @Override
                        public void onCancelClick() {

                        }

                        @Override
                        public void onConfirmClick(String... params) {
                            openWifiSettings();
                        }
                    });
        } else if (passwordInput != null) {
            // Only disables Next; a non-empty password leaves the state set by the text watcher
            // unchanged.
            if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                nextButton.setEnabled(false);
            }
        }
    }

    private boolean isConnectedToDeviceWifi() {
        // This is a substring match. If the broadcast name is "ABC", an SSID of "ABC_01" counts as
        // the device's hotspot, and a null SSID never does.
        String wifiName = WifiUtils.getCurrentSsid(this);
        if (wifiName != null && productBean != null
                && wifiName.contains(productBean.getRadioCastName())) {
            return true;
        }
        return false;
    }

    /**
     * Sets up the WebView that shows the add-device page loaded in initView: JavaScript and DOM
     * storage on, caching of responses off, zoom off, and wide viewport.
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.bind_webview);
        // 取消WebView中滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webSettings = webView.getSettings();

        // 设置缺省的编码
        webSettings.setDefaultTextEncodingName("GBK");

        // 设置WebView不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // WebView启用javascript 解析
        webSettings.setJavaScriptEnabled(true);

        // 设置是否支持缩放
        webSettings.setSupportZoom(false);

        // 设置是否使用内置缩放机制
        webSettings.setBuiltInZoomControls(false);

        // 设置WebView是否支持viewport
        webSettings.setUseWideViewPort(true);

        // 设置WebView标签Overview是否以预览的模式加载界面
        webSettings.setLoadWithOverviewMode(true);

        // 设置WebView支持H5 页面缓存
        webSettings.setAppCacheEnabled(true);

        // 设置WebView支持DOM存储
        webSettings.setDomStorageEnabled(true);

        // 启动硬件加速 GPU
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Mixed-content settings exist only from API 21; compatibility mode lets an HTTPS page
        // load some HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * 输入好密码后返回点击处理方法
     */
    public void onStartBind(View view) {
        // Entry point for the Next button and for setPasswordAndBind; the view argument is not
        // used, so it may be null.
        try {
            LogAgent.recordEvent(this, "AddDevice_InputWifiNext");
            // Pure Wi-Fi binding skips the Bluetooth and permission steps and only needs the
            // location service to be on.
            if (!isBindTypeTwo() && !isBleModule()) {
                checkLocationThenBind();
            } else {
                if (isBluetoothAvailable()) {
                    requestLocationPermission();
                } else {
                    // After the Bluetooth request, onActivityResult only reports the outcome, so
                    // the user must tap Next again to continue.
                    enableBluetooth();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            tips(e.getMessage());
        }

    }

    /**
     * Throws instead of returning false when the hardware is missing; onStartBind catches this and
     * shows the message as a tip.
     */
    public boolean isBluetoothAvailable() throws Exception {
        if (BleUtil.isBleSupported(AppDelegate.getAppContext())) {
            return BleUtil.isBluetoothEnabled(AppDelegate.getAppContext());
        } else {
            throw new Exception("本机没有找到蓝牙硬件或驱动");
        }
    }

    private void requestLocationPermission() {
        // Runtime permission requests exist only from API 23; older versions go straight to the
        // location-service check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isGranted) {
                            onLocationPermissionResult(isGranted);
                        }
                    });
        } else {
            checkLocationThenBind();
        }
    }

    /**
     * Only a granted result moves on to binding; a refusal stops the flow with a tip.
     */
    private void onLocationPermissionResult(Boolean isGranted) {
        if (isGranted) {
            Logc.d("@@@@@@@@@@@@@定位权限:申请成功");
            checkLocationThenBind();
        } else {
            // 未获得定位权限
            Logc.d("@@@@@@@@@@@@@定位权限:申请失败");
            tips(getResources().getString(R.string.bind_loc_permission_faild));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes are checked independently, and a result code other than OK or
        // CANCELED is ignored.
        if (bleRequestCode == requestCode) { // 开启蓝牙
            if (resultCode == RESULT_OK) {
                Logc.d("@@@@@@@@@@@@@ inoput 蓝牙开启成功");
            } else if (resultCode == RESULT_CANCELED) {
                tips(getResources().getString(R.string.bind_open_ble_faild));
            }
        }

        // The outcome is judged by checking the location service again, not by resultCode, because
        // the settings screen is opened only for its side effect.
        if (locationRequestCode == requestCode) { // 定位服务
            if (BleUtil.isLocationServiceOff(this)) {
                tips(getResources().getString(R.string.bind_open_loc_faild));
            } else {
                Logc.d("============ 打开定位成功");
            }
        }
    }

    /**
     * Checks the password again for Chinese text, then builds the SSID bean, including the
     * remember choice, and passes it on with the product.
     */
    private void doWifiBind() {
        String password = passwordInput.getText().toString();
        if (Utils.containsChinese(password)) {
            tips(getResources().getString(R.string.bind_wifi_pass_no_chinese));
        } else {
            boolean rememberPass = rememberCheckBox.isChecked();
            SSidInfoBean mSSidInfoBean = HeTBindApi.getInstance().getWiFiInputApi().createSsidInfo(password, rememberPass);

            Bundle bundle = new Bundle();
            bundle.putSerializable(SSidInfoBean.class.getSimpleName(), mSSidInfoBean);
            bundle.putSerializable(DeviceProductBean.class.getSimpleName(), productBean);
            // Drops this screen's pending Wi-Fi input subscriptions before leaving, so late SSID
            // callbacks do not touch these views.
            HeTBindApi.getInstance().getWiFiInputApi().unsubscribeAll();
            // A third-party listener first receives the product, with its router info attached; if
            // it accepts, this screen closes and the scan screen is skipped.
            if (HetBindUiSdkManager.getInstance().getThirdDeviceItemListener() != null) {
                productBean.setRouter(mSSidInfoBean);
                if (HetBindUiSdkManager.getInstance().getThirdDeviceItemListener().accept(productBean)) {
                    finish();
                    return;
                }
            }
            jumpToTarget(DeviceScanActivity.class, bundle);
        }
    }

    /***
     * 判断位置服务是否开启
     */
    private void checkLocationThenBind() {
        // If location is off, the settings screen is opened, and binding resumes only when the
        // user taps Next again.
        if (BleUtil.isLocationServiceOff(this)) {
            tips(getResources().getString(R.string.bind_wifi_turn_on_gps));
            openLocationSettings();
        } else {
            doWifiBind();
        }
    }

    private void enableBluetooth() {
        // One device model, matched by name, has its adapter enabled directly with no system
        // prompt; every other model gets the standard request dialog.
        if (SystemInfoUtils.getModelName().equalsIgnoreCase("ZTE B2015")) {
            // 该机型直接开启蓝牙，不弹系统对话框
            BluetoothAdapter.getDefaultAdapter().enable();
        } else {
            // 系统对话框方式打开蓝牙
            Intent enableBt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBt, bleRequestCode);
        }
    }


    /***
     * 打开wifi设置界面
     */
    private void openWifiSettings() {
        LogAgent.recordEvent(this, "AddDevice_ChangeWifi");
        Intent intent;
        // Above API 10 this opens the main settings screen; older versions open the wireless
        // settings screen.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        }
        startActivity(intent);
    }

    /**
     * 设置wifi的点击事件
     */
    public void onWiFiSetting(View view) {
        openWifiSettings();
    }

    /***
     * 显示提示框
     *
     * @param name     : 标题
     * @param response : 消息
     * @param hint     : 提示
     */
    private void showConfirmDialog(String name, String response,
                                   String hint, BaseAbstractDialog.CommonDialogCallBack callBack) {
        // Reuses the one dialog: an open one is dismissed before it is set up again, and a missing
        // one is created.
        if (dialog != null) {
            dialog.dismiss();
        } else {
            dialog = new CommonDialog(this);
        }
        dialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        dialog.setTitle(name);
        dialog.setMessage(response);
        dialog.setHint(hint);
        dialog.setMessageRes(Gravity.CENTER);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        // The right button is labeled cancel, and the hint text given by the caller goes to the
        // confirm action that runs the callback.
        dialog.setRightButtonText(getString(R.string.bind_cancel));
        dialog.setCallBack(callBack);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the WebView and clears the field so it is not used after the activity ends.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        HeTBindApi.getInstance().getWiFiInputApi().unsubscribeAll();
    }

    /**
     * 打开系统定位服务
     */
    public void openLocationSettings() {
        Intent locationIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, locationRequestCode);
    }

    /**
     * 设置密码，触发配网流程
     */
    public void setPasswordAndBind(String pass) {
        // Does nothing until the views exist. It then fills the password and runs the same flow as
        // tapping Next, going through the text watcher and filter on the way.
        if(passwordInput != null){
            passwordInput.setText(pass);
            onStartBind(null);
        }
    }

    private class HetChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

    }
}

/*
 * Runs the on-screen scan and bind flow for one device product through HeTBindApi's bind api.
 * initView reads the SSID and product beans from the intent extras, registers the scan and bind
 * listeners, holds a wake lock and calls startBinding, which picks the start call by bind mode.
 * Scan batches reach scanListener.onDevicesFound. In QR mode the device with the matching MAC is
 * bound at once; otherwise devices are either deduplicated by MAC into productMap and listed for
 * the user to tap, or the batch is bound directly. The bindStarted flag is shared by the scan
 * callback, the list click and bindDevices, and only restartScan clears it. bindListener drives
 * progress text, failure dialogs with retry, and a success animation that finishes the earlier
 * screens.
 */
package com.calsalio.bind.ui.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ap.callback.NetWorkConnectListener;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.sdk.callback.OnBindListener;
import com.calsalio.bind.logic.sdk.callback.OnScanListener;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.adpter.DeviceScanAdpter;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.language.HeTBindLanguageSDK;
import com.calsalio.bind.ui.utils.ApFitManager;
import com.calsalio.bind.ui.widget.dlg.BindAlertDialog;
import com.calsalio.bind.ui.widget.dlg.SucessAlertDialog;
import com.calsalio.bind.ui.widget.progressbar.BindProgressBar;
import com.calsalio.bind.ui.widget.ripple.RippleBackground;
import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.activity.BindChooseWiFiActivity;
import com.calsalio.newbind.ui.util.BindConst;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonSaveDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * 扫描（有界面）
 */

public class DeviceScanActivity extends BaseBindActivity {

    /**
     * Taken from the "SSidInfoBean" extra in initView and passed unchanged to every startBind call
     * made from startBinding.
     */
    private SSidInfoBean ssidInfo = null;//入库 SSID 配置相关生成的参数

    //进度条
    private View scanningView = null;

    /**
     * Shown by showScanList and hidden by hideScanList, which also empties the adapter's items.
     */
    private XRecyclerView scanRecyclerView;
    private DeviceScanAdpter scanAdapter;
    private BindProgressBar scanProgressBar;

    /**
     * This list is handed to the adapter in initScanList and again by each setListAll. The click
     * handler indexes it by adapter position, so it must be rebuilt in the same sorted order that
     * the adapter shows.
     */
    private List<DeviceProductBean> productList = new ArrayList<>();//用于列表展示
    /**
     * Keyed by device MAC. It keeps every accepted device for the whole scan, so each batch
     * rebuilds productList from all devices seen so far, not just the new ones. restartScan clears
     * it.
     */
    private HashMap<String, DeviceProductBean> productMap = new HashMap<>();//用于去重

    //rippleBackground
    private RippleBackground rippleBackground;

    /**
     * Created in initBindAlertDialog. Its back key opens the bind-over dialog. It is dismissed on
     * bind failure and on success, and onBindError updates its text only while it is showing.
     */
    private BindAlertDialog bindAlertDialog;

    private LinearLayout scanningLayout, successLayout;

    /**
     * Filled by showBindingState with the caption and the MAC or product code of the device being
     * bound.
     */
    private TextView captionView, typeView;

    /**
     * Set by bindDevices, by a list click and by a QR match. While true, onDevicesFound ignores every batch and
     * bindDevices returns at once. Only restartScan resets it.
     */
    private boolean bindStarted = false;//标志是否已经开始绑定流程

    /**
     * Epoch milliseconds used only for the duration log lines. Each pair is zeroed after logging
     * so the next run measures from its own start.
     */
    private long scanStartTime = 0, scanEndTime = 0;
    private long bindStartTime = 0, bindEndTime = 0;
    /**
     * Acquired in initView and released in onDestroy, so the screen stays on for the whole
     * activity.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public int getLayoutId() {
        return R.layout.bind_device_scan_activity;
    }

    /**
     * The listeners are registered before startBinding so the first callbacks reach this activity.
     * initScanList must also run first, because the auto-bind path in startBinding calls
     * hideScanList, which uses scanAdapter.
     */
    @Override
    public void initView() {
        super.initView();

        setTopBarTitle(getResources().getString(R.string.bind_top_sanning));
        // Registers the AP timeout listener only when AP fit is enabled. removeApConnectListener
        // checks the same condition on the way out.
        listenApConnectTimeout();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ssidInfo = (SSidInfoBean) bundle.getSerializable("SSidInfoBean");
            productBean = (DeviceProductBean) bundle.getSerializable("DeviceProductBean");
        }

        // The bar is looked up here and again inside scanningView by initScanList, so the second
        // lookup decides which instance setScanProgress drives.
        scanProgressBar = (BindProgressBar) findViewById(R.id.bar_scanning);
        setScanProgress(0);

        rippleBackground = (RippleBackground) findViewById(R.id.rl_ripple);

        captionView = (TextView) findViewById(R.id.tv_caption);
        typeView = (TextView) findViewById(R.id.tv_type);

        scanningLayout = (LinearLayout) findViewById(R.id.ll_bind_scanning);
        successLayout = (LinearLayout) findViewById(R.id.ll_bind_success);

        // Both listeners are set on the shared bind api, so callbacks for this flow come back to
        // the fields below.
        HeTBindApi.getInstance().getBindApi().setBindListener(bindListener);

        HeTBindApi.getInstance().getBindApi().setScanListener(scanListener);

        initScanList();
        initBindAlertDialog();
        acquireWakeLock();
        startBinding();
    }

    @Override
    public void onBackPressed() {
        // The listener is cleared after the base class handles back and before the activity
        // closes, so no AP timeout dialog is raised for a closing screen.
        super.onBackPressed();
        removeApConnectListener();
        closeActivity();
    }

    /**
     * 登录失效
     *
     * @param token
     */
    @Override
    protected void onLoginoutListener(String token) {
        super.onLoginoutListener(token);
        // Forwards the token of the lost login to the bind api's error report after the base
        // handling.
        HeTBindApi.getInstance().getBindApi().reportError(token);
    }

    /**
     * FULL_WAKE_LOCK keeps the screen on at full brightness. acquire() has no timeout, so the lock
     * stays held until onDestroy releases it.
     */
    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TAG");
        wakeLock.acquire();
    }

    private void setScanProgress(int progress) {
        // Skipped when the bar is missing or GONE. onDestroy nulls the bar, so a progress update
        // that arrives after destroy does nothing.
        if (scanProgressBar != null && scanProgressBar.getVisibility() != View.GONE) {
            scanProgressBar.setProgress(progress);
        }
    }

    /**
     * scanningView is the same ll_bind_scanning view that scanningLayout refers to, so this method
     * and showScanningLayout toggle one view.
     */
    private void hideScanningView() {
        if (scanningView.getVisibility() != View.GONE) {
            scanningView.setVisibility(View.GONE);
        }
    }

    private void hideScanList() {
        if (scanRecyclerView.getVisibility() != View.GONE) {
            scanRecyclerView.setVisibility(View.GONE);
        }

        // Only the adapter is emptied. productMap keeps its entries, so the next batch rebuilds
        // the full list from the map.
        scanAdapter.clear();
    }

    private void showScanList() {
        if (scanRecyclerView.getVisibility() != View.VISIBLE) {
            scanRecyclerView.setVisibility(View.VISIBLE);
        }

        // Once results are listed, the scanning layout with its progress bar is hidden.
        hideScanningView();
    }

    /**
     * Switches from the binding look back to scanning: it stops and hides the ripple, then shows
     * the scanning layout. restartScan uses it before scanning again.
     */
    private void showScanningLayout() {
        if (rippleBackground.getVisibility() != View.GONE) {
            rippleBackground.stopRipple();
            rippleBackground.setVisibility(View.GONE);
        }

        if (scanningLayout.getVisibility() != View.VISIBLE) {
            scanningLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to the binding look: it hides the list and the scanning layout, sets the binding
     * title, and starts the ripple.
     */
    private void showBindingState() {
        hideScanList();
        hideScanningView();

        setTopBarTitle(getResources().getString(R.string.bind_top_binding));

        rippleBackground.setVisibility(View.VISIBLE);
        rippleBackground.startRipple();

        // For QR binds the caption starts as the BLE text and is replaced for bind types 4, 6 and
        // 8. Any other type keeps the BLE text. The second line shows the scanned MAC.
        if (productBean.getBindMode() == BindMode.QRCODE) {
            captionView.setText(getString(R.string.bind_ble_device));
            if (productBean.getBindType() == 4) {
                captionView.setText(getString(R.string.bind_gsm_device));
            } else if (productBean.getBindType() == 6) {
                captionView.setText(getString(R.string.bind_android_device));
            } else if (productBean.getBindType() == 8) {
                captionView.setText(getString(R.string.bind_zigbee_device));
            }
            typeView.setText(productBean.getDeviceMacAddr());
        } else {
            // Outside QR mode the product name is translated, with a fallback to the raw name when
            // the translation is empty. The second line shows the product code.
            String text = productBean.getProductName();
            String translateText = HeTBindLanguageSDK.getInstance().translateDevName(text);
            captionView.setText(TextUtils.isEmpty(translateText) ? text : translateText);
            typeView.setText(productBean.getProductCode());
        }
    }

    /**
     * Pressing back on the bind dialog does not close it; it opens the confirm-to-stop dialog
     * instead.
     */
    private void initBindAlertDialog() {
        bindAlertDialog = new BindAlertDialog(this);
        bindAlertDialog.setOnKeyBackListener(new BindAlertDialog.OnKeyBack() {
            @Override
            public void onKeyBack() {
                showBindOverDialog();
            }
        });
    }

    /**
     * On confirm, the scan is stopped. QR binds close the activity whatever the bind type. Bind
     * type two restarts scanning. Every other case closes. On cancel, the bind dialog's status is
     * set to 0.
     */
    private void showBindOverDialog() {
        showTitleDialog(getResources().getString(R.string.bind_bindding_over),
                getResources().getString(R.string.bind_over_bind),
                getResources().getString(R.string.bind_cancel),
                new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onCancelClick() {
                        bindAlertDialog.setStatus(0);
                    }

                    @Override
                    public void onConfirmClick(String... values) {
                        bindAlertDialog.dismissDialog();

                        HeTBindApi.getInstance().getBindApi().stopScan();

                        if (productBean.getBindMode() == BindMode.QRCODE) {
                            closeActivity();
                        } else if (isBindTypeTwo()) {
                            setTopBarTitle(getResources().getString(R.string.bind_top_sanning));
                            restartScan();
                        } else {
                            closeActivity();
                        }
                    }
                });
    }

    //设备 AP 连接状态监听
    private NetWorkConnectListener netWorkConnectListener = new NetWorkConnectListener(0, 0) {

        @Override
        public void onApConnected(Context context) {

        }

        @Override
        public void onApDisconnected(Context context) {

        }

        @Override
        public void onApFailed(Context context) {
            // Shows a short tip when connecting to the device AP fails. No dialog or navigation
            // follows.
            tips(getResources().getString(R.string.bind_please_jump_mainapp));
        }

        @Override
        public boolean onConnDeviceApTimeout(Context context, final String apName) {
            // The dialog work is posted with runOnUiThread, and the method returns true at once,
            // before the dialog is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String tips = getResources().getString(R.string.bind_please_conn_ap)
                            + apName;
                    // Reads the product the bind api holds now.
                    // The password part is added only when it is non-empty, e.g. prefix + apName +
                    // "," + password prefix + password.
                    DeviceProductBean currentProduct = HeTBindApi.getInstance().getBindApi().getDeviceProduct();
                    if (currentProduct != null) {
                        String apPassword = currentProduct.getApPassword();
                        if (!TextUtils.isEmpty(apPassword)) {
                            tips += ",";
                            tips += getResources().getString(R.string.bind_please_conn_ap_pass)
                                    + currentProduct.getApPassword();
                        }
                    }

                    Logc.d("==onConnDeviceApTimeout:" + tips);

                    // This dialog has only the go-connect button. Confirming starts the AP fit
                    // flow. Back finishes DeviceInputWiFiActivity and closes this screen through
                    // the helper's key listener.
                    showTitleMessageDialogWithoutCancel(getResources().getString(R.string.bind_reminder),
                            tips, getResources().getString(R.string.bind_togo_conn_ap),
                            new BaseAbstractDialog.CommonDialogCallBack() {
                                @Override
                                public void onCancelClick() {
                                }

                                @Override
                                public void onConfirmClick(String... values) {
                                    ApFitManager.getInstance().startApFit(DeviceScanActivity.this);
                                }
                            });
                }
            });
            return true;
        }
    };

    //监听 ap 连接超时情况
    private void listenApConnectTimeout() {
        if (ApFitManager.getInstance().isApFitEnabled()) {
            HeTBindApi.getInstance().getBindApi().setNetConnectListener(netWorkConnectListener);
        }
    }

    private void removeApConnectListener() {
        if (ApFitManager.getInstance().isApFitEnabled()) {
            HeTBindApi.getInstance().getBindApi().setNetConnectListener(null);
        }
    }

    /**
     * Does nothing when there is no product bean, and nothing for a bind mode other than NORMAL,
     * QRCODE or BLE. For auto-bind products it skips scanning and binds the product bean itself
     * through bindDevices, which also sets bindStarted.
     */
    private void startBinding() {//有界面扫描
        if (!(productBean == null)) {
            if (productBean.isAutoBind()) {
                hideScanList();
                bindDevices(productBean);
                return;
            }

            // All four timestamps are reset and the scan start is stamped, so bindDevices can log
            // the time from scan start to bind start.
            bindStartTime = 0;
            bindEndTime = 0;
            scanStartTime = 0;
            scanEndTime = 0;
            scanStartTime = System.currentTimeMillis();

            if (productBean.getBindMode() == BindMode.NORMAL) {
                HeTBindApi.getInstance().getBindApi().startBind(this, productBean, ssidInfo);
            } else if (productBean.getBindMode() == BindMode.QRCODE) {//扫码直接进来
                // QR binds show the binding state before any device is found, because the target
                // is already known from the scanned code.
                showBindingState();

                // Basic BLE modules are prepared directly. Bind types that BindConst supports go
                // to issueHetApBind. Any other type has its module id forced to 16 and goes
                // through startBind.
                if (productBean.getModuleId() == BleModuleManager.MODULE_BASIC) {
                    HeTBindApi.getInstance().getBindApi().prepareDevice(productBean, this);
                } else if (BindConst.isSupported(productBean.getBindType())) {
                    HeTBindApi.getInstance().getBindApi().issueHetApBind(productBean);
                } else {
                    productBean.setModuleId(16);
                    HeTBindApi.getInstance().getBindApi().startBind(this, productBean, ssidInfo);
                }

            } else if (productBean.getBindMode() == BindMode.BLE) {
                // BLE mode also forces module id 16 before startBind.
                productBean.setModuleId(16);
                HeTBindApi.getInstance().getBindApi().startBind(this, productBean, ssidInfo);
            }
        }
    }

    /**
     * Clearing productMap matters: without it, MACs seen in the last scan would be skipped as
     * duplicates and never be listed again.
     */
    private void restartScan() {
        //重新初始化一些标志信息
        bindStarted = false;

        productMap.clear();
        productList.clear();
        scanAdapter.clear();

        showScanningLayout();

        // Runs the same mode-based start as the first launch, including the auto-bind shortcut.
        startBinding();
    }

    @Override
    protected void onDestroy() {
        productMap.clear();
        productList.clear();
        scanAdapter.clear();

        // The adapter drops its context reference before the activity goes away.
        scanAdapter.releaseContext();

        if (scanProgressBar != null) {
            scanProgressBar.reset();
            scanProgressBar = null;
        }

        // Releases the shared bind api so its listeners and scans end with this screen.
        HeTBindApi.getInstance().release();

        super.onDestroy();
        // The wake lock taken in initView is released after the base destroy. The null check
        // covers the case where initView never acquired it.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Always returns true after showing, so showBindSuccess always schedules finishAfterBind.
     */
    private boolean showSuccessDialog() {
        SucessAlertDialog dialog = new SucessAlertDialog(DeviceScanActivity.this);
        dialog.showDialog();
        return true;
    }

    /**
     * Replaces the bind dialog with a non-cancelable save dialog and the success dialog, then
     * finishes the flow after 1000 ms.
     */
    private void showBindSuccess(final DeviceBean bean) {
        if (bindAlertDialog != null)
            bindAlertDialog.dismissDialog();

        final CommonSaveDialog saveDialog = new CommonSaveDialog(this);
        saveDialog.setContentView(R.layout.bind_binding_sucess);
        saveDialog.setCanceledOnTouchOutside(false);
        saveDialog.show();

        if (showSuccessDialog()) {
            new Handler().postDelayed(() -> {
                finishAfterBind(bean, saveDialog);
            }, 1000);
        }
    }

    /**
     * Reports the bound device with code 2, finishes the Wi-Fi input and device type screens,
     * closes this one, and then dismisses the save dialog it was given.
     */
    private void finishAfterBind(DeviceBean bean, CommonSaveDialog saveDialog) {

        HetBindUiSdkManager.getInstance().onBindSuccess(bean, 2);

        ActivityManager.getInstance().finishActivity(DeviceInputWiFiActivity.class);
        ActivityManager.getInstance().finishActivity(DeviceTypeActivity.class);
        closeActivity();

        saveDialog.dismiss();
    }

     /*=================================================================================
                                        三种状态弹窗
     ==================================================================================*/

    //只有标题的弹窗
    private void showTitleDialog(String title, String hint, String rightButton,
                                 BaseAbstractDialog.CommonDialogCallBack callBack) {
        // Builds a one-button dialog that cannot be dismissed by touching outside it. Its callback
        // decides what the button does.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogType(CommonDialog.DialogType.OnlyTitle);
        dialog.setTitle(title);
        dialog.setHint(hint);
        dialog.setRightButtonText(rightButton);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCallBack(callBack);
        dialog.show();
    }

    //一个确定取消按钮
    private BaseAbstractDialog.CommonDialogCallBack showTitleMessageDialog(String title, String mes, String hint,
                                                                           String rightButton,
                                                                           BaseAbstractDialog.CommonDialogCallBack callBack) {
        // A two-button dialog. Back dismisses it, finishes DeviceInputWiFiActivity and closes this
        // screen without calling the callback. The callback is returned so callers can pass it to
        // the test api's emitError.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        dialog.setTitle(title);
        dialog.setMessage(mes);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setHint(hint);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setRightButtonText(rightButton);
        dialog.setCallBack(callBack);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    ActivityManager.getInstance().finishActivity(DeviceInputWiFiActivity.class);
                    closeActivity();
                    return true;
                }

                return false;
            }
        });
        dialog.show();

        return callBack;
    }

    /**
     * Same as showTitleMessageDialog, including its back-key handling, but with no right-button
     * text and with setTitleRes(8). It returns the same callback it receives.
     */
    private BaseAbstractDialog.CommonDialogCallBack showTitleMessageDialogWithoutCancel(String title, String mes, String hint, BaseAbstractDialog.CommonDialogCallBack callBack) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        dialog.setTitle(title);
        dialog.setMessage(mes);
        dialog.setMessageGravity(Gravity.CENTER);
        dialog.setHint(hint);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitleRes(8);
        dialog.setCallBack(callBack);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    ActivityManager.getInstance().finishActivity(DeviceInputWiFiActivity.class);
                    closeActivity();
                    return true;
                }

                return false;
            }
        });
        dialog.show();

        return callBack;
    }

    //设备扫描回调
    private OnScanListener scanListener = new OnScanListener() {
        @Override
        public void onDevicesFound(DeviceProductBean... productBeen) {
            // Once a bind has started, later batches are dropped. This stops a late batch from
            // listing devices or starting a second bind.
            if (bindStarted) {
                return;
            }

            // QR mode binds only the device whose BLE MAC equals the scanned MAC, ignoring case.
            // The first match is dispatched. If none matches by the end of the scan, onScanError
            // reports failure.
            if (productBean.getBindMode() == BindMode.QRCODE) {//二维码扫描
                for (DeviceProductBean item : productBeen) {
                    // Compares the BLE bean's MAC, not getDeviceMacAddr, against the MAC from the
                    // scanned code.
                    if (item.getBleBean().getMac().equalsIgnoreCase(productBean.getDeviceMacAddr())) {
                        //找到扫描的目标设备后，直接绑定
                        bindStarted = true;
                        dispatchBind(item);
                        return;
                    }
                }
            } else {
                // These modes list devices for the user to pick. Every other mode binds straight
                // from the batch in the else branch.
                if (isBindTypeTwo() || isApModule() || isApConfigModule() || isBleModule()) {
                    System.err.println("uu ########### 展示扫描列表 " + productBean.getModuleId());
                    for (DeviceProductBean item : productBeen) {
                        // Devices without a MAC cannot be deduplicated, so they are skipped.
                        if (item == null || TextUtils.isEmpty(item.getDeviceMacAddr())) {
                            continue;
                        }

                        // A MAC already in productMap is skipped, so a device reported in several
                        // batches is listed once and keeps its first bean.
                        if (!productMap.keySet().contains(item.getDeviceMacAddr())) {
                            if (!isMatchingProduct(item)) {
                                continue;
                            }

                            // Only devices that pass isMatchingProduct are stored, so rejected
                            // devices are tried again if they appear in a later batch.
                            productMap.put(item.getDeviceMacAddr(), item);

                            if (item.getProductId() != 0) {
                                // The bound-status check runs only for a known product id. Its
                                // success callback gets a string that is looked up in productMap;
                                // an entry found there is marked bound, and the list is rebuilt,
                                // sorted and redrawn. Errors are only logged.
                                HeTBindApi.getInstance().getDataApi().checkBindStatus(item.getProductId(),
                                        item.getDeviceMacAddr(), new Action1<String>() {
                                            @Override
                                            public void call(String s) {
                                                DeviceProductBean mapItem = productMap.get(s);
                                                if (mapItem != null) {
                                                    //设置是否已绑定
                                                    mapItem.setIsBind(true);

                                                    productList.clear();
                                                    productList.addAll(productMap.values());
                                                    Collections.sort(productList);
                                                    scanAdapter.setListAll(productList);
                                                    scanAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                throwable.printStackTrace();
                                                System.err.println("uu #######isBind.Throwable " + throwable.getMessage());
                                            }
                                        });
                            }
                        }
                    }

                    //通过 Map 去重
                    productList.clear();
                    // When nothing has been accepted yet, this returns before showScanList and
                    // before the hideScanningView call below, so the scanning view stays up.
                    productList.addAll(productMap.values());
                    if (productList.isEmpty()) {
                        return;
                    }

                    Collections.sort(productList);
                    scanAdapter.setListAll(productList);
                    showScanList();

                    // The raw batch, including devices that were filtered out, is passed to the
                    // test api.
                    HeTBindApi.getInstance().getTestApi().emitProducts(productBeen);
                } else {
                    System.err.println("uu ########### 不展示扫描列表 " + productBean.getModuleId());
                    hideScanList();
                    // bindDevices binds only the first device of the batch and then sets
                    // bindStarted, so the rest of the batch is ignored.
                    bindDevices(productBeen);
                }

                hideScanningView();//发现设备即隐藏进度条，列表是否展示视具体情况而定
            }
        }

        @Override
        public void onScanError(int progress) {
            // Each progress update moves the bar. The checks that follow act only on the final
            // value of 100.
            setScanProgress(progress);
            // A progress of 100 marks the end of the scan. In QR mode a target not yet found is
            // reported as a scan failure. Otherwise, outside bind type two and BLE modules,
            // an empty list at that point is reported as a scan failure.
            if (progress == 100 && productBean.getBindMode() == BindMode.QRCODE) {
                if (!bindStarted) {
                    this.onScanMessage("device not find!");
                }
            } else if (progress == 100 && !isBindTypeTwo() && !isBleModule()) {
                // The adapter's list is checked, not productList. hideScanList empties the
                // adapter, so a list that was hidden counts as empty here.
                List<DeviceProductBean> productBeans = scanAdapter.getList();
                if (productBeans == null || productBeans.isEmpty()) {//扫描结束
                    this.onScanMessage("list is null");
                }
            }
        }

        @Override
        public void onScanMessage(String s) {
            // Logs the ripple visibility with the message, then shows the failure dialog with
            // rescan and exit choices.
            Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, rippleBackground.getVisibility() + "uu===== DeviceScanActivity onScanFailed " + s);
            BaseAbstractDialog.CommonDialogCallBack callBack = DeviceScanActivity.this.showTitleMessageDialog(getResources().getString(R.string.bind_scanning_failed),
                    getResources().getString(R.string.bind_scanning_do_rescan), getResources().getString(R.string.bind_scanning_rescan),
                    getResources().getString(R.string.bind_exit),
                    new BaseAbstractDialog.CommonDialogCallBack() {
                        @Override
                        public void onCancelClick() {
                            // Exit stops the scan, finishes the Wi-Fi input screen and closes this
                            // one.
                            HeTBindApi.getInstance().getBindApi().stopScan();

                            ActivityManager.getInstance().finishActivity(DeviceInputWiFiActivity.class);
                            closeActivity();
                        }

                        @Override
                        public void onConfirmClick(String... values) {
                            HeTBindApi.getInstance().getBindApi().stopScan();

                            // Rescan restarts only for bind type two. Any other type closes the
                            // screen after stopping the scan.
                            if (isBindTypeTwo()) {
                                DeviceScanActivity.this.restartScan();
                            } else {
                                closeActivity();
                            }
                        }
                    });
            HeTBindApi.getInstance().getTestApi().emitError(callBack);
            // The list and scanning views are hidden and the ripple is stopped, so only the
            // failure dialog is left on screen.
            hideScanningView();
            hideScanList();

            //停止动画
            if (rippleBackground.getVisibility() == View.VISIBLE) {
                rippleBackground.setVisibility(View.GONE);
                rippleBackground.stopRipple();
            }

        }

    };

    private OnBindListener bindListener = new OnBindListener() {
        @Override
        public void onBindSuccess(DeviceBean deviceBean) {
            Logc.d("############### 绑定成功");
            hideScanningView();
            hideScanList();
            animateBindSuccess(deviceBean);
        }

        @Override
        public void onBindError(int progress) {
            if (bindAlertDialog != null && bindAlertDialog.isShowing()) {
                // The progress value and a "%" string are both passed as format arguments to the
                // bind_bindding_text resource. For example, progress 40 passes 40 and "%".
                String text = String.format(getResources().getString(R.string.bind_bindding_text), progress, "%");
                bindAlertDialog.setProgressText(text);
            }
        }

        @Override
        public void onBindMessage(String s) {
            hideScanningView();
            hideScanList();

            if (bindAlertDialog != null) {
                Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR, "uuonBindFailed 关闭loading " + s + "\r\n "
                        + ModuleManager.getInstance().getErrorMessage());
                bindAlertDialog.dismissDialog();
            }

            HeTBindApi.getInstance().getBindApi().stopScan();

            BaseAbstractDialog.CommonDialogCallBack callBack = DeviceScanActivity.this.showTitleMessageDialog(getResources().getString(R.string.bind_bindding_failed),
                    getResources().getString(R.string.bind_bindding_do_rebind),
                    getResources().getString(R.string.bind_bindding_rebind),
                    getResources().getString(R.string.bind_cancel),
                    new BaseAbstractDialog.CommonDialogCallBack() {
                        @Override
                        public void onCancelClick() {
                            // For bind type two, QR binds close and other binds go back to
                            // scanning. Every other bind type closes.
                            if (isBindTypeTwo()) {
                                if (productBean != null && productBean.getBindMode() == BindMode.QRCODE) {
                                    closeActivity();
                                } else {
                                    setTopBarTitle(getResources().getString(R.string.bind_top_sanning));
                                    restartScan();
                                }
                            } else {
                                closeActivity();
                            }

                            // Runs after every cancel branch, including those that close or
                            // rescan.
                            jumpToChooseWiFi();

                        }

                        @Override
                        public void onConfirmClick(String... values) {
                            // For QR binds, retry waits again for the same device and returns
                            // without jumping to Wi-Fi choice. If waitForBind throws, the code
                            // falls through to the bind-type-two check below.
                            if (productBean.getBindMode() == BindMode.QRCODE) {
                                try {
                                    showBindingState();
                                    HeTBindApi.getInstance().getBindApi().waitForBind();
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Outside QR mode, retry is only possible for bind type two. Other
                            // types close the screen and then jump to Wi-Fi choice.
                            if (isBindTypeTwo()) {
                                try {
                                    showBindingState();
                                    HeTBindApi.getInstance().getBindApi().waitForBind();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    tips(e.getMessage());
                                }
                            } else {
                                closeActivity();
                            }

                            jumpToChooseWiFi();
                        }
                    });
            // The dialog's callback is handed to the test api, as in onScanMessage.
            HeTBindApi.getInstance().getTestApi().emitError(callBack);
        }

    };

    /**
     * The flag is set even when no device is given, so an empty call blocks later batches until
     * restartScan. Only devices[0] is bound. Errors from showBindingState or selectDevice are
     * shown as a tip.
     */
    public void bindDevices(DeviceProductBean... devices) {
        if (bindStarted) {
            return;
        }

        bindStarted = true;

        if (devices.length > 0) {
            DeviceProductBean deviceProductBean = devices[0];
            try {
                showBindingState();
                // Logs the time from scan start to bind start, clears the scan stamps, and stamps
                // the bind start that animateBindSuccess measures from.
                scanEndTime = System.currentTimeMillis();
                Logc.i("==uutime 从扫描到开始绑定耗时：" + (scanEndTime - scanStartTime) + " 毫秒");
                scanStartTime = 0;
                scanEndTime = 0;
                bindStartTime = System.currentTimeMillis();
                HeTBindApi.getInstance().getBindApi().selectDevice(deviceProductBean);
            } catch (Exception e) {
                tips(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the bind duration and fades the ripple from full to 0.1 alpha over 1000 ms. When the
     * fade ends it shows the success layout and, 500 ms later, reports success and closes, about
     * 1.5 s after the success callback.
     */
    private void animateBindSuccess(final DeviceBean bean) {

        bindEndTime = System.currentTimeMillis();
        Logc.i("==uutime 从开始绑定到绑定成功耗时：" + (bindEndTime - bindStartTime) + " 毫秒");
        bindStartTime = 0;
        bindEndTime = 0;

        final AlphaAnimation fadeAnimation = new AlphaAnimation(1f, .1f);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (rippleBackground.getVisibility() == View.VISIBLE) {
                    rippleBackground.setVisibility(View.GONE);
                }

                successLayout.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the device with code 2, then finishes the Wi-Fi input, device
                        // type and in-category type screens before closing this one.
                        HetBindUiSdkManager.getInstance().onBindSuccess(bean, 2);

                        ActivityManager.getInstance().finishActivity(DeviceInputWiFiActivity.class);
                        ActivityManager.getInstance().finishActivity(DeviceTypeActivity.class);
                        ActivityManager.getInstance().finishActivity(DeviceTypeInCategoryActivity.class);
                        closeActivity();
                        // The listener is cleared after closing so the finished animation holds no
                        // reference back to this activity.
                        fadeAnimation.setAnimationListener(null);
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The ripple is stopped before the fade so only the alpha animation runs on it.
        rippleBackground.stopRipple();
        rippleBackground.startAnimation(fadeAnimation);
    }

    private void initScanList() {
        scanRecyclerView = (XRecyclerView) findViewById(R.id.scan_recyclerview);

        scanningView = findViewById(R.id.ll_bind_scanning);
        if (scanningView != null) {
            scanProgressBar = (BindProgressBar) scanningView.findViewById(R.id.bar_scanning);
        }
        setScanProgress(0);

        // Pull-to-refresh is turned off, so new devices arrive only through scan batches. The list
        // is laid out vertically and backed by productList.
        scanRecyclerView.setPullRefreshEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        scanRecyclerView.setLayoutManager(layoutManager);

        scanAdapter = new DeviceScanAdpter(this, R.layout.bind_device_scan_item);
        scanAdapter.setListAll(productList);
        scanRecyclerView.setAdapter(scanAdapter);

        scanAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                // The selection is highlighted before the data check, so even an item that is not
                // a DeviceProductBean gets highlighted.
                scanAdapter.setSelectedPosition(position);
                scanAdapter.notifyDataSetChanged();

                if (data == null || !(data instanceof DeviceProductBean)) {
                    return;
                }

                // Reads productList by position. This works only while productList holds the same
                // order as the adapter, which the sort before each setListAll keeps.
                DeviceProductBean bean = productList.get(position);

                //翻译产品名称
                String text = bean.getProductName();
                String translateText = HeTBindLanguageSDK.getInstance().translateDevName(text);
                String realText = TextUtils.isEmpty(translateText) ? text : translateText;

                // Copies the translated name and the code of the picked device into productBean,
                // so showBindingState shows the chosen device.
                productBean.setProductName(realText);
                productBean.setProductCode(bean.getProductCode());

                // Unlike bindDevices, the click does not check bindStarted first. It sets the flag
                // and dispatches the device.
                bindStarted = true;
                dispatchBind(bean);
            }
        });
    }

    /**
     * Merged-command or BLE-mode devices whose bind type is a BLE bind mode have their product id
     * reset to 0 and looked up by MAC before binding. If the MAC is empty nothing is bound. All
     * other devices bind directly.
     */
    private void dispatchBind(DeviceProductBean item) {
        if (item == null) return;

        int mergeCmd = item.getMergeComm();
        BindMode bindMode = item.getBindMode();
        if (mergeCmd == 1 || bindMode == BindMode.BLE) {
            if (!BleModuleManager.isBleBindMode(item.getBindType())) {
                bindDeviceDirectly(item);
                return;
            }

            item.setProductId(0);

            if (!TextUtils.isEmpty(item.getDeviceMacAddr())) {//查 productID
                fetchProductId(item);
            }
        } else {
            bindDeviceDirectly(item);
        }
    }

    /**
     * The result map is keyed by the device's MAC, and its value is read as a Double and truncated
     * to int; for example, 1234.0 gives 1234. Both success and error go on to bind. On error the
     * product id stays 0.
     */
    private void fetchProductId(final DeviceProductBean bean) {
        ApiBind.getInstance().getMacsStatus(bean.getDeviceMacAddr())
                .subscribe(new Action1<ApiResult<Map>>() {
                    @Override
                    public void call(ApiResult<Map> result) {
                        int productId = (int) ((Double) result.getData().get(bean.getDeviceMacAddr())).doubleValue();
                        bean.setProductId(productId);

                        bindDeviceDirectly(bean);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        bindDeviceDirectly(bean);
                    }
                });
    }

    /**
     * Shows the binding state and selects the device on the bind api, like bindDevices, but with
     * no bindStarted check and no timing.
     */
    private void bindDeviceDirectly(DeviceProductBean item) {
        if (item != null) {
            try {
                showBindingState();
                HeTBindApi.getInstance().getBindApi().selectDevice(item);
            } catch (Exception e) {
                e.printStackTrace();
                tips(e.getMessage());
            }
        }
    }

    //只处理匹配的
    private boolean isMatchingProduct(DeviceProductBean item) {
        // Bind type two accepts every device. Otherwise both the type id and the subtype id must
        // equal the product bean's. For example, type 5 with subtype 3 is rejected when the
        // product is type 5 with subtype 2.
        return isBindTypeTwo() || (item != null && productBean != null
                && (item.getDeviceTypeId() == productBean.getDeviceTypeId()
                && item.getDeviceSubtypeId() == productBean.getDeviceSubtypeId()));
    }

    private void jumpToChooseWiFi() {
        // Opens Wi-Fi choice with the current product bean only in the new-bind activity mode. In
        // any other mode it does nothing.
        if (HetBindUiSdkManager.getInstance().getCurrentMode() == HetBindUiSdkManager.MODE_NEW_BIND_ACTIVITY) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("DeviceProductBean", productBean);
            jumpToTarget(BindChooseWiFiActivity.class, bundle);
        }
    }


}

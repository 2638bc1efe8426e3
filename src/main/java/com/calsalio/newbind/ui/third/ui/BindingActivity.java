/*
 * Runs a device-binding screen. On creation it reads an optional SSID bean from the intent extras
 * and registers scan, bind and step listeners with the bind API. It then either binds the
 * inherited deviceBean at once or starts a flow chosen by its bind mode. Scan results are either
 * bound straight away, or filtered, checked for bind status and added to the radar scanning view,
 * where a click picks the device. The content layout swaps between scanning, binding, failed and
 * success views, while bindStarted and resultShown control which switches still take effect.
 */
package com.calsalio.newbind.ui.third.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.ModuleManager;
import com.calsalio.bind.logic.api.bind.modules.ble.BleModuleManager;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.constant.BindMode;
import com.calsalio.bind.logic.sdk.callback.OnBindListener;
import com.calsalio.bind.logic.sdk.callback.OnScanListener;
import com.calsalio.bind.logic.sdk.callback.OnStepListener;
import com.calsalio.newbind.ui.HetNewBindSdkManager;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.newbind.ui.third.bean.Info;
import com.calsalio.newbind.ui.third.bind.BindFailedView;
import com.calsalio.newbind.ui.third.bind.BindSucessView;
import com.calsalio.newbind.ui.third.bind.BindingView;
import com.calsalio.newbind.ui.third.bind.ScanningView;
import com.calsalio.newbind.ui.third.callback.IRadarClickListener;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public class BindingActivity extends NewBindBaseActivity implements BindFailedView.FailedOnClick, IRadarClickListener<Info> {
    private LinearLayout contentLayout;
    private ScanningView scanningView;
    private BindingView bindingView;
    private BindFailedView bindFailedView;

    private BindSucessView bindSuccessView;

    /**
     * Set only by showSuccess; while true, showBinding and a second showSuccess do nothing, and
     * showFailed and onDestroy clear it.
     */
    private boolean resultShown = false;

    private SSidInfoBean ssidInfoBean = null;
    /**
     * Latches to true on the first bindDevices call so later calls and later scan results are
     * ignored; nothing in this class resets it.
     */
    private boolean bindStarted = false;

    /**
     * Keyed by MAC address so a device reported by several scan callbacks is handled once; also
     * the lookup used by the bind-status callback and by radar clicks.
     */
    private HashMap<String, DeviceProductBean> discoveredDevices = new HashMap<>();
    private List<DeviceProductBean> discoveredList = new ArrayList<>();

    /**
     * Only onDevicesFound acts; onScanMessage and onScanError are empty, so the not-found message
     * sent from the QR-code branch is dropped.
     */
    private OnScanListener scanListener = new OnScanListener() {
        @Override
        public void onScanMessage(String msg) {

        }

        @Override
        public void onScanError(int progress) {

        }

        @Override
        public void onDevicesFound(DeviceProductBean... deviceInfoBeen) {
            // Once a device has been selected for binding, further scan results are ignored.
            if (bindStarted) {
                return;
            }

            // In QR-code mode the method returns as soon as any found device's BLE MAC equals the
            // scanned MAC, ignoring case; otherwise it reports "device not find!" and returns, so
            // this branch never binds.
            if (deviceBean.getBindMode() == BindMode.QRCODE) {//---扫一扫要检测Mac是否匹配
                for (DeviceProductBean device : deviceInfoBeen) {
                    if (device.getBleBean().getMac().equalsIgnoreCase(deviceBean.getDeviceMacAddr()))//判断扫描到的设备是否匹配扫描二维码时获得的设备
                        return;
                }
                onScanMessage("device not find!");
                return;
            } else if (isApBindType() || isApModuleReady() || isApModuleSupported() || isBleModuleSupported()) {
                // When any AP or BLE module check passes, found devices go into the scanning list
                // for the user to pick instead of being bound at once.
                System.err.println("uu ########### 展示扫描列表 " + deviceBean.getModuleId());

                for (DeviceProductBean device : deviceInfoBeen) {
                    if (device != null && !TextUtils.isEmpty(device.getDeviceMacAddr())) {
                        // Skips null devices, empty MACs and MACs already recorded, so a repeated
                        // scan report neither re-queries nor re-adds a device.
                        if (!discoveredDevices.keySet().contains(device.getDeviceMacAddr())) {
                            //筛选要绑定的设备
                            if (isTargetDevice(device)) {
                                //添加到展示列表
                                discoveredDevices.put(device.getDeviceMacAddr(), device);
                                // Only devices with a nonzero product id get a bind-status query;
                                // the device is recorded either way, but it reaches the radar view
                                // only through this query's success callback.
                                if (device.getProductId() != 0) {
                                    HeTBindApi.getInstance().getDataApi().checkBindStatus(device.getProductId(), device.getDeviceMacAddr(), new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            handleBindState((String) o);
                                        }

                                        // The callback value is cast to String and used as the MAC
                                        // key; if it maps to no recorded device, nothing is shown.
                                        public void handleBindState(String macId) {
                                            DeviceProductBean device = discoveredDevices.get(macId);
                                            if (device != null) {
                                                device.setIsBind(true);
                                                scanningView.addDevice(device);
                                            }
                                        }
                                    }, new Action1() {
                                        @Override
                                        public void call(Object o) {
                                            handleBindError((Throwable) o);
                                        }

                                        // Errors are only logged, so the device stays recorded but
                                        // never appears in the scanning view.
                                        public void handleBindError(Throwable throwable) {
                                            throwable.printStackTrace();
                                            System.err.println("uu #######isBind.Throwable " + throwable.getMessage());
                                        }
                                    });

                                }

                            }
                        }
                    }
                }
                // Every found device, filtered or not, is also passed on to the test API.
                HeTBindApi.getInstance().getTestApi().emitProducts(deviceInfoBeen);
            } else {

                System.err.println("uu ########### 不展示扫描列表 " + deviceBean.getModuleId());
                // For other module types the list is skipped and the first found device is bound
                // directly.
                bindDevices(deviceInfoBeen);

            }

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_binding;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getResources().getString(R.string.binding_ing));
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Stays null when the intent has no extras; it is passed unchanged to startBind.
            ssidInfoBean = (SSidInfoBean) bundle.getSerializable("SSidInfoBean");
        }

        // Container into which each show method places its single current view.
        contentLayout = (LinearLayout) findViewById(R.id.contant);

        scanningView = new ScanningView(this, this);
        bindingView = new BindingView(this);
        bindFailedView = new BindFailedView(this, this);
        bindSuccessView = new BindSucessView(this);

        // Listeners are set before startBinding so that callbacks raised while binding starts
        // reach this activity.
        registerListeners();
        startBinding();
    }

    private void registerListeners() {
        HeTBindApi.getInstance().getBindApi().setBindListener(bindListener);
        HeTBindApi.getInstance().getBindApi().setScanListener(scanListener);
        HeTBindApi.getInstance().getBindApi().setStepListener(stepListener);
    }

    /**
     * Does nothing when deviceBean is null. Auto-bind binds the bean itself; NORMAL shows the
     * scanner and starts binding; QRCODE prepares basic BLE-module devices and otherwise forces
     * module 16 and starts binding; BLE also forces 16; any other mode does nothing.
     */
    private void startBinding() {
        if (deviceBean != null) {
            if (deviceBean.isAutoBind()) {
                bindDevices(new DeviceProductBean[]{deviceBean});
            } else {
                if (deviceBean.getBindMode() == BindMode.NORMAL) {
                    showScanning();
                    HeTBindApi.getInstance().getBindApi().startBind(this, deviceBean, ssidInfoBean);
                } else if (deviceBean.getBindMode() == BindMode.QRCODE) {//扫一扫配网
                    if (deviceBean.getModuleId() == BleModuleManager.MODULE_BASIC) {
                        HeTBindApi.getInstance().getBindApi().prepareDevice(deviceBean, this);
                    } else {
                        deviceBean.setModuleId(16);//---这里一定要设置默认添加wifi配网方式：16
                        HeTBindApi.getInstance().getBindApi().startBind(this, deviceBean, ssidInfoBean);
                    }
                } else if (deviceBean.getBindMode() == BindMode.BLE) {
                    deviceBean.setModuleId(16);//---这里一定要设置默认添加wifi配网方式：16
                    HeTBindApi.getInstance().getBindApi().startBind(this, deviceBean, ssidInfoBean);
                }
            }
        }
    }

    /**
     * Binds only the first argument. An empty array still sets bindStarted, and an exception from
     * showBinding or selectDevice is just printed, so in both cases no later call can start a
     * bind.
     */
    public void bindDevices(DeviceProductBean... deviceInfoBeen) {
        if (!bindStarted) {
            bindStarted = true;
            if (deviceInfoBeen.length > 0) {
                DeviceProductBean bindBean = deviceInfoBeen[0];
                try {
                    showBinding();
                    HeTBindApi.getInstance().getBindApi().selectDevice(bindBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any bind message is treated as failure: the failed view shows ModuleManager's error message,
     * not msg, and onBindError ignores its progress.
     */
    private OnBindListener bindListener = new OnBindListener() {
        @Override
        public void onBindMessage(String msg) {
            showFailed();
            showFailedText(ModuleManager.getInstance().getErrorMessage());
        }

        @Override
        public void onBindError(int progress) {

        }

        @Override
        public void onBindSuccess(final DeviceBean device) {
            // After 500 ms on the main thread this shows the success view, reports the device to
            // the SDK manager with argument 2 and closes the activity; showSuccess also schedules
            // its own close 500 ms later.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSuccess();
                    try {
                        // Each reflective exception is only printed, and closeActivity runs
                        // afterwards in every case.
                        HetNewBindSdkManager.getInstance().onBindSuccess(device, 2);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    closeActivity();
                }
            }, 500);

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resultShown = false;
        // Releases the bind API when the screen goes away, so the listeners registered in initView
        // get no further use from this activity.
        HeTBindApi.getInstance().release();
    }

    /**
     * Attaches the radar view full-size first, then starts its scanning animation.
     */
    private void showScanning() {
        contentLayout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(scanningView.getView(), params);
        scanningView.startScanning();
    }

    /**
     * Does nothing once success is shown, so a late bind start cannot cover the success view;
     * unlike the others, the view is added without explicit layout params.
     */
    private void showBinding() {
        if (resultShown) {
            return;
        }
        contentLayout.removeAllViews();
        contentLayout.addView(bindingView.getView());
    }

    /**
     * Clearing resultShown lets a later success still replace this failed view.
     */
    private void showFailed() {
        resultShown = false;
        contentLayout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(bindFailedView.getView(), params);
    }

    /**
     * The guard stops a second success callback from re-adding the view and scheduling another
     * close.
     */
    private void showSuccess() {
        if (resultShown) {
            return;
        }
        resultShown = true;
        contentLayout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(bindSuccessView.getView(), params);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                closeActivity();
            }
        }, 500);
    }

    private OnStepListener stepListener = new OnStepListener() {
        @Override
        public void onStep(int progress, String message) {
            // Each step from the bind API updates the binding view's percentage and step text
            // directly.
            bindingView.setPercent(progress);
            bindingView.setStepText(message);
        }
    };

    @Override
    public void onRetry() {
        // Retry only closes this activity; no new bind is started here.
        closeActivity();
    }

    @Override
    public void onHelp() {

        onReadMe();
    }

    private void showFailedText(String message) {
        // Null check guards calls made before initView has created the failed view.
        if (bindFailedView != null) {
            bindFailedView.setFailedText(message);
        }
    }

    @Override
    public void onRadarItemClick(int index, Info info) {

        // Binds the device whose MAC the clicked item shows (the index is a random radar slot),
        // which also switches to the binding view.
        DeviceProductBean device = info == null ? null : discoveredDevices.get(info.getMac());
        // A null item or an unknown MAC does nothing, and bindDevices ignores clicks once binding
        // has started.
        if (device != null) {
            bindDevices(device);
        }
    }

    /**
     * Any device matches in AP bind type; otherwise both beans must be non-null with equal type
     * and subtype ids, e.g. a target of type 5 subtype 2 accepts 5/2 and rejects 5/3.
     */
    private boolean isTargetDevice(DeviceProductBean beanInModuleBean) {
        return isApBindType() || (beanInModuleBean != null && deviceBean != null && beanInModuleBean.getDeviceTypeId() == deviceBean.getDeviceTypeId() &&
                beanInModuleBean.getDeviceSubtypeId() == deviceBean.getDeviceSubtypeId());
    }
}

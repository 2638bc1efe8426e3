/*
 * Device control page for BLE devices using 3A frames. initBle creates a BleControlDelegate whose
 * listener stores the latest JSON report and forwards it, along with online state and battery
 * level, to the page. Page data goes back to the device with command 55. releaseBle tears the
 * delegate down. Every path copes with a null delegate, which is left when setup fails.
 */
package com.calsalio.h5.sdk.ui;

import android.content.Context;
import android.content.Intent;

import com.calsalio.bluetoothoperate.mode.CmdIndexConstant;
import com.calsalio.device.logic.control.BleControlDelegate;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateBleDataInView;
import com.calsalio.h5.sdk.base.H5BaseBleControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.callback.IH5BleCallBack;
import com.calsalio.h5.sdk.callback.IH5BleHistroyCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

/**
 * <p>Description:蓝牙(3A帧)设备控制页：页面下发的数据发给设备，设备上报的数据推给页面，电量、在线状态同步给页面。</p>
 * History and clock requests need the product's BLE command codes, which the tree does not hold:
 * they are answered with a failure.
 */
public class H5ComBle3AControlActivity extends H5BaseBleControlActivity {
    private final String logTag = H5ComBle3AControlActivity.class.getSimpleName();
    private static final String NOT_SUPPORTED = "not supported by this device page";

    private BleControlDelegate bleControl;
    /**
     * The most recent JSON the device reported; null until the first report arrives.
     */
    private String lastData;

    public static void start(Context context, H5PackParamBean packParamBean) {
        Intent intent = new Intent(context, H5ComBle3AControlActivity.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", packParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initBle() {
        BleConfig config = new BleConfig();
        config.setDeviceBean(deviceBean);
        bleControl = new BleControlDelegate();
        bleControl.setOnUpdateBleDataInView(updateListener);
        // The listener is attached before onCreate, so reports sent during setup are not lost.
        try {
            bleControl.onCreate(config);
        } catch (IllegalArgumentException e) {
            // a device without a MAC address cannot be reached over BLE
            Logc.e(logTag, e.getMessage());
            // A null delegate makes later sends fail with (-1, -1) and turns release into a no-op.
            bleControl = null;
        }
    }

    /**
     * Each page update is skipped while bridgeManager is null, so reports that arrive before the
     * page bridge exists are dropped; only lastData keeps the newest.
     */
    private final OnUpdateBleDataInView updateListener = new OnUpdateBleDataInView() {
        @Override
        protected void onUpdateData(int cmd, byte[] data) {
        }

        @Override
        protected void onUpdateJson(int cmd, String json) {
            lastData = json;
            if (bridgeManager != null) {
                bridgeManager.updateRunData(json);
            }
        }

        @Override
        protected void onDeviceOffline() {
            if (bridgeManager != null) {
                // The page receives 0 for offline and 1 for online.
                bridgeManager.updateDeviceState(0);
            }
        }

        @Override
        protected void onDeviceReconnect() {
        }

        @Override
        protected void onDeviceOnline() {
            if (bridgeManager != null) {
                bridgeManager.updateDeviceState(1);
            }
        }

        @Override
        protected void onDeviceError(String error) {
            Logc.e(logTag, error);
        }

        @Override
        protected void onDeviceOk(String mac) {
        }

        @Override
        protected void onPowerChange(int power) {
            // Battery changes are passed on through the base class's notifyBlePower.
            notifyBlePower(power);
        }
    };

    /**
     * The latest data the device reported.
     */
    @Override
    protected void loadRealTimeData(IH5BleCallBack callBack) {
        // Answers from the stored report without asking the device.
        if (lastData != null) {
            callBack.onSucess(lastData);
        } else {
            callBack.onFailed("no data from the device yet");
        }
    }

    /**
     * The page's data goes to the device with the data-send command (55); the page hears (0, 0) or
     * (-1, -1), as on the WiFi page.
     */
    @Override
    protected void handleH5Data(String dataJson, final IMethodCallBack callBack) {
        // With no delegate, the page still gets a failure answer instead of no answer.
        if (bleControl != null) {
            bleControl.send(dataJson, CmdIndexConstant.CMD_55, new ICtrlCallback() {
                @Override
                public void onSucess() {
                    callBack.onSucess(0, 0);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    callBack.onFailed(-1, -1);
                }

                @Override
                public void onProtocolError(Throwable throwable) {
                    callBack.onFailed(-1, -1);
                }
            });
        } else {
            callBack.onFailed(-1, -1);
        }
    }

    @Override
    protected void loadHistoryData(IH5BleHistroyCallBack callBack) {
        // A failure reply still goes out, so a page waiting on the callback is not left hanging.
        callBack.onFailed(NOT_SUPPORTED);
    }

    @Override
    protected void clearHistory() {
    }

    @Override
    protected void loadTimeData(IH5BleCallBack callBack) {
        callBack.onFailed(NOT_SUPPORTED);
    }

    @Override
    protected void writeTimeData(IH5BleCallBack callBack) {
        callBack.onFailed(NOT_SUPPORTED);
    }

    @Override
    protected void releaseBle() {
        // Set to null after onDestroy, so a second release call does nothing.
        if (bleControl != null) {
            bleControl.onDestroy();
            bleControl = null;
        }
    }

    @Override
    public void onRightClick() {
        try {
            // The detail screen is looked up by name at runtime; if the class is not present, the
            // lookup is logged and the user stays on this page.
            Intent intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
            intent.putExtra("DeviceBean", deviceBean);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Logc.e(logTag, e);
        }
    }
}

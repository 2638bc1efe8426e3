/*
 * Hosts an H5 control page for a Wi-Fi device and connects it to a DeviceMqttControlDelegate. When
 * the web view is shown, the delegate is built for deviceBean, given updateListener, optionally
 * switched to UDP support, and resumed. Its config, run, alarm and online/offline updates are then
 * pushed into bridgeManager. Commands from the page arrive in handleH5Data, lose a few bookkeeping
 * keys and go to the delegate's send, whose outcome reaches the page callback as (0,0) or (-1,-1).
 * Lifecycle calls are forwarded to the delegate, and an "unbind" event registered in onCreate
 * closes the page until onDestroy unregisters it.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.device.logic.control.DeviceMqttControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * <p>Description:具备MQTT功能的WiFi设备控制页</p>
 */
public class H5ComWifiControlActivity extends H5CommonBaseControlActivity {

    /**
     * The tag is prefixed with the SDK manager's tag so this page's log lines group with the rest
     * of the SDK's.
     */
    private final String logTag = HetH5SdkBaseManager.TAG + H5ComWifiControlActivity.class.getSimpleName();

    /**
     * Stays null until onWebViewShown runs, which is why every lifecycle forward and handleH5Data
     * check it first.
     */
    private DeviceMqttControlDelegate deviceControl;

    /**
     * Set after the delegate's first onResume; it gates forwarding in onResume and is cleared
     * again in onDestroy.
     */
    private boolean delegateStarted = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the page;
     * the pack parameters travel in the extra under the key shown.
     */
    public static void start(Context context, H5PackParamBean packParamBean) {
        Intent intent = new Intent(context, H5ComWifiControlActivity.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", packParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered under the "unbind" key, the same key onDestroy unregisters, so the page
        // closes whenever that event is posted while it is alive.
        RxManage.getInstance().register("unbind", new Action1() {
            @Override
            public void call(Object o) {
                onDeviceUnbind(o);
            }
        });
    }

    /**
     * Any payload carried by the unbind event is ignored and the page simply finishes.
     */
    final void onDeviceUnbind(Object o) {
        Logc.d(logTag, "设备解绑");
        finish();
    }

    @Override
    protected void onWebViewShown() {
        // The delegate is resumed once here; onResume only forwards to it after this has run, so a
        // resume before onWebViewShown never touches a null delegate.
        delegateStarted = false;
        // A new delegate is built each time the web view is shown; deviceBean and packParam come
        // from the base class.
        deviceControl = new DeviceMqttControlDelegate();
        deviceControl.onCreate(deviceBean, null);
        deviceControl.setOnUpdateInView(updateListener);
        if (packParam != null) {
            // UDP (small loop) support is set only when pack parameters exist; otherwise the
            // delegate keeps its own default.
            deviceControl.setSupportUdp(packParam.isSupportSmallLoop());
        }
        if (!delegateStarted) {
            if (deviceControl != null) deviceControl.onResume();
            delegateStarted = true;
        }
    }

    /**
     * Routes delegate updates into the H5 bridge; empty strings are dropped, and updates arriving
     * while bridgeManager is null are lost.
     */
    OnUpdateInView updateListener = new OnUpdateInView() {
        @Override
        protected void onUpdateConfig(String configData) {
            //设备参数
            if (!TextUtils.isEmpty(configData) && bridgeManager != null)
                bridgeManager.updateConfigData(configData);
        }

        @Override
        protected void onUpdateRun(String runData) {
            //设备运行状态值
            if (!TextUtils.isEmpty(runData) && bridgeManager != null) bridgeManager.updateRunData(runData);
        }

        @Override
        protected void onUpdateWarm(String warmData) {
            //报警
            if (!TextUtils.isEmpty(warmData) && bridgeManager != null) bridgeManager.updateErrorData(warmData);
        }

        @Override
        protected void onDeviceOffline() {
            //设备离线
            Logc.d(logTag, "device offline");
            // The page receives device state as 0 for offline and 1 for online.
            if (bridgeManager != null) bridgeManager.updateDeviceState(0);
        }

        @Override
        protected void onDeviceOnline() {
            //设备在线
            Logc.d(logTag, "device online");
            if (bridgeManager != null) bridgeManager.updateDeviceState(1);
        }

        // Device errors are only logged and never forwarded to the page.
        @Override
        protected void onDeviceError(String errorMax) {
            //设备异常
            Logc.e(logTag, errorMax);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (delegateStarted && deviceControl != null) {
            deviceControl.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is forwarded whenever the delegate exists, whether or not delegateStarted is set.
        if (deviceControl != null) {
            deviceControl.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceControl != null) {
            deviceControl.onDestroy();
        }
        // Clearing the flag stops onResume from forwarding to the delegate that was just
        // destroyed.
        if (delegateStarted) {
            delegateStarted = false;
        }
        RxManage.getInstance().unregister("unbind");
    }

    /**
     * Result codes sent to the page are (0,0) on success and (-1,-1) on empty input, unparseable
     * JSON, send failure or protocol error.
     */
    @Override
    protected void handleH5Data(String dataJson, final IMethodCallBack callBack) {
        if (TextUtils.isEmpty(dataJson)) {
            callBack.onFailed(-1, -1);
            return;
        }
        ProtocolManager protocolManager=null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(dataJson);
            // The cheap text check runs before has; both must hold before the key is removed.
            if (dataJson.contains("updateTime") && jsonObject.has("updateTime")) {
                jsonObject.remove("updateTime");
            }
            if (dataJson.contains("userId") && jsonObject.has("userId")) {
                jsonObject.remove("userId");
            }
            // An updateFlag of 0 is removed and the protocol manager's update flag set true; any
            // other value stays in the payload and leaves the flag alone; with no updateFlag key
            // the flag is also set true. Example: {"power":1,"updateFlag":0} is sent as
            // {"power":1} with the flag set.
            if (dataJson.contains("updateFlag")) {
                // If updateFlag is not an int, getInt throws; the catch only logs, and since
                // jsonObject is already parsed it is still sent with the removals made so far.
                if (jsonObject.getInt("updateFlag") == 0) {
                    jsonObject.remove("updateFlag");
                    protocolManager = ProtocolManager.getInstance();
                    protocolManager.setUpdateFlag(true);
                }
            } else {
                protocolManager = ProtocolManager.getInstance();
                protocolManager.setUpdateFlag(true);
            }
        } catch (JSONException e) {
            Logc.d(logTag, e.toString());
        }
        // jsonObject is null here only when the JSONObject constructor threw, that is, the text
        // was not valid JSON.
        if (jsonObject == null) {
            callBack.onFailed(-1, -1);
            return;
        }
        dataJson = jsonObject.toString();
        if (deviceControl != null) {
            deviceControl.send(dataJson, new ICtrlCallback() {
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
        }
    }

    /**
     * Opens the configured rightClickActivity with the device bean or, when none is set, a detail
     * page looked up by class name; a failure in either path is only logged.
     */
    @Override
    public void onRightClick() {
        if (rightClickActivity != null) {
            Intent intent = new Intent(this, rightClickActivity);
            intent.putExtra("DeviceBean", deviceBean);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(logTag, e);
            }
        } else {
            try {
                // The class is resolved by name at run time; if it is not on the classpath the
                // ClassNotFoundException is logged and nothing opens.
                Intent intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
                intent.putExtra("DeviceBean", deviceBean);
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                Logc.e(logTag, e);
            }
        }
    }

}

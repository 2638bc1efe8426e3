/*
 * Connects a device web page to live device reports through an MQTT control delegate. start
 * launches the screen; when the base class reports the page shown, onWebViewShown builds the
 * delegate, attaches updateListener and resumes it, and the listener pushes run, alarm and online
 * state into bridgeManager. delegateStarted gates resumes in onResume, and configSent lets one run
 * report through per visible period. Commands from the page are not acted on here.
 */
package com.calsalio.h5.sdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.device.logic.control.DeviceMqttControlDelegate;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

public class H5ComGatewayActivity extends H5CommonBaseControlActivity {
    private final String logTag4 = HetH5SdkBaseManager.TAG + H5ComGatewayActivity.class.getSimpleName();
    private DeviceMqttControlDelegate mqttDelegate;
    /**
     * Set in onWebViewShown once the delegate is resumed. onResume checks it, so the delegate is never
     * resumed before it exists.
     */
    private boolean            delegateStarted = false;         //记录delegate是否已启动
    /**
     * Set after the first non-empty run report is forwarded and cleared in onPause.
     */
    private boolean            configSent      = false;         //是否已经发送了config数据给h5

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this run from a non-Activity context such as the application
     * context; the bean goes in as an extra under the same key all three start methods use.
     */
    public static void start(Context context, H5PackParamBean bean) {
        Intent starter = new Intent(context, H5ComGatewayActivity.class);
        starter.putExtra("HH5_PACK_PARAM_BEAN= ", bean);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onWebViewShown() {
        // Reset before the delegate is rebuilt, so a repeated call resumes the new delegate as
        // well.
        delegateStarted = false;
        //delegate初始化
        mqttDelegate = new DeviceMqttControlDelegate();
        mqttDelegate.onCreate(deviceBean, null);
        // The listener is attached before the delegate is resumed below.
        mqttDelegate.setOnUpdateInView(updateListener);
        if(!delegateStarted){
            if(mqttDelegate != null){
                mqttDelegate.onResume();
            }
            delegateStarted = true;
        }
    }

    OnUpdateInView updateListener = new OnUpdateInView() {
        @Override
        protected void onUpdateConfig(String configData) {
        }
        @Override
        protected void onUpdateRun(String runData) {
            if (!TextUtils.isEmpty(runData) && bridgeManager != null){
                if(configSent){
                    return;
                }
                // Run data reaches the page through updateConfigData; with configSent, three run
                // reports after a resume give one page update.
                bridgeManager.updateConfigData(runData);
                configSent = true;
            }
        }

        @Override
        protected void onUpdateWarm(String warmData) {
            if (!TextUtils.isEmpty(warmData) && bridgeManager != null)
                bridgeManager.updateErrorData(warmData);
        }

        @Override
        protected void onDeviceOffline() {
            Logc.d(logTag4, "device offline");
            // State codes sent to the page: 0 for offline, 1 for online.
            if (bridgeManager != null)
                bridgeManager.updateDeviceState(0);
        }

        @Override
        protected void onDeviceOnline() {
            Logc.d(logTag4, "device online");

            if (bridgeManager != null)
                bridgeManager.updateDeviceState(1);
        }

        @Override
        protected void onDeviceError(String errorMsg) {
            Logc.e(logTag4,errorMsg);
        }
    };

    @Override
    protected void handleH5Data(String dataJson, final IMethodCallBack callBack) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the call if onWebViewShown has not yet created and started the delegate.
        if(delegateStarted && mqttDelegate!=null){
            mqttDelegate.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mqttDelegate!=null){
            mqttDelegate.onPause();
        }
        // Cleared so that after the screen returns, the next run report is forwarded again.
        configSent = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mqttDelegate!=null){
            mqttDelegate.onDestroy();
        }
    }

    @Override
    public void onRightClick() {
        // Uses the configured detail screen when set; otherwise the default detail class is looked
        // up by name at runtime, and if it is absent the error is logged and nothing opens. Both
        // paths pass deviceBean under "DeviceBean".
        if (rightClickActivity != null) {
            Intent intent = new Intent(this, rightClickActivity);
            intent.putExtra("DeviceBean", deviceBean);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logc.e(logTag4, e);
            }
        } else {
            try {
                Class<?> aClass = Class.forName("com.calsalio.device.ui.DeviceDetailActivity");
                Intent intents = new Intent(this, aClass);
                intents.putExtra("DeviceBean", deviceBean);
                startActivity(intents);
            } catch (ClassNotFoundException e) {
                Logc.e(logTag4, e);
            }
        }
    }
}

/*
 * Hosts an H5 control page for a Zigbee device through a ZigbeeControlDelegate. The delegate is
 * created, given updateListener and resumed when the web view is shown, and destroyed in
 * onDestroy; onResume and onPause are not forwarded to it. Of its updates, only run data reaches
 * the page. Commands from the page lose their updateFlag key and go to the delegate's send, with
 * success reported as (0,0) and failure or protocol error as (-1,-1).
 */
package com.calsalio.h5.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calsalio.device.logic.control.ZigbeeControlDelegate;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.OnUpdateInView;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description:Zigbee设备控制页</p>
 */
public class H5ComZigbeeControlActivity extends H5CommonBaseControlActivity {

    /**
     * The tag is the plain class name, without the SDK manager prefix the Wi-Fi page uses.
     */
    private final String logTag = H5ComZigbeeControlActivity.class.getSimpleName();

    /**
     * Null until onWebViewShown; onDestroy and handleH5Data check for that.
     */
    private ZigbeeControlDelegate deviceControl;

    public static void start(Context context, H5PackParamBean packParamBean) {
        Intent intent = new Intent(context, H5ComZigbeeControlActivity.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", packParamBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onWebViewShown() {
        // The delegate is resumed right after setup because onResume below never forwards to it.
        deviceControl = new ZigbeeControlDelegate();
        deviceControl.onCreate(deviceBean);
        deviceControl.setOnUpdateInView(updateListener);
        deviceControl.onResume();
    }

    /**
     * Only onUpdateRun acts; config, alarm, online, offline and error updates are ignored.
     */
    OnUpdateInView updateListener = new OnUpdateInView() {
        @Override
        protected void onUpdateConfig(String configData) {
            //设备参数
        }

        @Override
        protected void onUpdateRun(String runData) {
            //设备运行状态值
            Logc.d(logTag, runData);
            // Run data reaches the page through updateConfigData rather than updateRunData.
            if (!TextUtils.isEmpty(runData) && bridgeManager != null) bridgeManager.updateConfigData(runData);
        }

        @Override
        protected void onUpdateWarm(String warmData) {
            //报警
        }

        @Override
        protected void onDeviceOffline() {
            //设备离线
        }

        @Override
        protected void onDeviceOnline() {
            //设备在线
        }

        @Override
        protected void onDeviceError(String errorMax) {
            //设备异常
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceControl != null) {
            deviceControl.onDestroy();
        }
    }

    /**
     * Empty input returns without calling callBack, and unparseable JSON is only logged, so
     * neither case gets a reply.
     */
    @Override
    protected void handleH5Data(String sendData, final IMethodCallBack callBack) {
        Logc.d(logTag, sendData);
        if (TextUtils.isEmpty(sendData)) return;
        try {
            JSONObject jsonObject = new JSONObject(sendData);
            // Unlike the Wi-Fi page, updateFlag is dropped whatever its value and no protocol flag
            // is set. Example: {"a":1,"updateFlag":1} is sent as {"a":1}.
            if (sendData.contains("updateFlag")) {
                jsonObject.remove("updateFlag");
            }
            String sendDataJson = jsonObject.toString();
            Logc.d(logTag, sendDataJson);
            if (deviceControl != null) {
                deviceControl.send(sendDataJson, new ICtrlCallback() {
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
        } catch (JSONException e) {
            Logc.e(logTag, e.toString());
        }
    }

    @Override
    public void onRightClick() {
        // The detail page is resolved by class name at run time; if it is missing the exception is
        // logged and nothing opens.
        try {
            Intent intent = new Intent(this, Class.forName("com.calsalio.device.ui.DeviceDetailActivity"));
            intent.putExtra("DeviceBean", deviceBean);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Logc.e(logTag, e);
        }
    }

}

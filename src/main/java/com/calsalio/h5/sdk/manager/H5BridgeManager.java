/*
 * Connects a device control page in a WebView to native code. The constructor enables JavaScript
 * and injects an H5NativeBridge under the name bindJavaScript. The other methods load URLs or hand
 * device data and states to that bridge, which pushes them into the page. BLE adapter state is the
 * exception and goes out on the RxManage event bus. relNativeProxyHttp runs the page's http
 * requests natively and returns each reply tagged with the page's callback id.
 */
package com.calsalio.h5.sdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.calsalio.h5.sdk.callback.IGetBleDataInterface;
import com.calsalio.h5.sdk.callback.IH5BridgeInterface;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.mvp.api.H5HttpRequestApi;
import com.tencent.smtt.sdk.WebView;

import java.util.TreeMap;

import rx.functions.Action1;

/**
 * 设备控制页的js桥：把 H5NativeBridge 以 "bindJavaScript" 注入web view，并把原生数据推给页面
 */
public class H5BridgeManager {
    private final WebView webView;
    private final H5NativeBridge nativeBridge;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public H5BridgeManager(Activity activity, WebView webView, IH5BridgeInterface bridgeInterface) {
        this.webView = webView;
        // The bridge gets the same web view, so it can call back into the page.
        nativeBridge = new H5NativeBridge(bridgeInterface, activity, webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge's exposed methods as window.bindJavaScript; this needs the
        // JavaScript setting enabled on the line before.
        webView.addJavascriptInterface(nativeBridge, "bindJavaScript");
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        nativeBridge.setDeviceBean(deviceBean);
    }

    public void setGetBleeDataInterface(IGetBleDataInterface bleDataInterface) {
        nativeBridge.setBleDataInterface(bleDataInterface);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 设备config/run/error数据：页面按数据重绘
     */
    public void updateConfigData(String json) {
        // Config, run and error data all go through the same notifyRepaint, so the page gets the
        // json with no tag saying which kind it is.
        nativeBridge.notifyRepaint(json);
    }

    public void updateRunData(String json) {
        nativeBridge.notifyRepaint(json);
    }

    public void updateErrorData(String json) {
        nativeBridge.notifyRepaint(json);
    }

    /**
     * 设备在线状态：0离线，1在线
     */
    public void updateDeviceState(int state) {
        // The int is sent as text, so 1 becomes "1", to the page method updateDeviceState.
        nativeBridge.dispatchMethod("updateDeviceState", String.valueOf(state));
    }

    public void sendNetworkState() {
        nativeBridge.notifyNetworkStatus();
    }

    /**
     * 蓝牙开关状态，交给页面注册的 onBluetoothAdapterStateChange
     */
    public void sendBleState(int bleState) {
        // Posted on the app event bus rather than through the bridge, so only listeners registered
        // under ble_available receive it.
        RxManage.getInstance().post("ble_available", bleState);
    }

    public void sendBLEPower(int power) {
        // Power and status data both go through dispatchMethod, each under its own page method
        // name.
        nativeBridge.dispatchMethod("sendBLEPower", String.valueOf(power));
    }

    public void sendBLEStatusData(String data) {
        nativeBridge.dispatchMethod("sendBLEStatusData", data);
    }

    public void unregisterBleStateChange() {
        // Stops the BLE state listener held by the bridge.
        nativeBridge.unregisterBleStateListener();
    }

    /**
     * 原生代理H5的http请求：methodType 1 为GET，其它为POST；结果带回callbackId
     */
    public void relNativeProxyHttp(String path, TreeMap<String, String> params, int methodType, final int callbackId,
                                   final IMethodCallBack callBack) {
        H5HttpRequestApi.getInstance().requestWithMap(path, params, methodType, 0).subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> result) {
                // Success serializes the whole ApiResult, wrapper included, to json and sends it
                // with callbackId so the page can match the reply to its request.
                callBack.onSucess(callbackId, GsonUtil.getInstance().toJson(result));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Only the exception message is returned, and it may be null for an exception
                // created without one.
                callBack.onFailed(callbackId, throwable.getMessage());
            }
        });
    }
}

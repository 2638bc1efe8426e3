/*
 * Adds Bluetooth handling to the H5 control page. When the web view is shown, it starts BLE
 * through initBle and registers itself with the bridge manager as the source of BLE data;
 * onDestroy releases BLE after the base teardown. Requests from the page through
 * IGetBleDataInterface are passed one to one to abstract hooks that a subclass implements:
 * real-time, timed and history reads, history clearing and time writing. The notify* methods and
 * proxyNativeHttp go the other way, pushing state, power, status and proxied HTTP work through the
 * bridge manager, and do nothing while no bridge manager exists.
 */
package com.calsalio.h5.sdk.base;

import com.calsalio.h5.sdk.callback.IGetBleDataInterface;
import com.calsalio.h5.sdk.callback.IH5BleCallBack;
import com.calsalio.h5.sdk.callback.IH5BleHistroyCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;

import java.util.TreeMap;

public abstract class H5BaseBleControlActivity extends H5CommonBaseControlActivity implements IGetBleDataInterface {


    private final String logTag3 = H5BaseBleControlActivity.class.getSimpleName();


    @Override
    public void onWebViewShown() {
        // BLE is initialised before this object is registered as the data source, so page requests
        // arrive at a BLE layer that has already been started.
        initBle();
        if (bridgeManager != null) {
            bridgeManager.setGetBleeDataInterface(this);
        }
    }

    @Override
    protected void handleH5Data(String data, IMethodCallBack callBack) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releaseBle runs after the base onDestroy, which has already removed the network and
        // BLE-state listeners and destroyed the web view.
        releaseBle();
    }


    @Override
    public void setBLETimeData(IH5BleCallBack callBack) {
        writeTimeData(callBack);

    }

    @Override
    public void getBLERealTimeData(IH5BleCallBack callBack) {
        loadRealTimeData(callBack);
    }

    @Override
    public void getBLETimeData(IH5BleCallBack callBack) {
        loadTimeData(callBack);
    }

    @Override
    public void getBLEHistoryData(IH5BleHistroyCallBack callBack) {
        loadHistoryData(callBack);
    }

    @Override
    public void clearBleHistroyDate() {
        clearHistory();
    }

    /**
     * 通过原生提供给H5
     *
     * @param bleState 状态
     */
    public void notifyBleState(int bleState) {
        if (bridgeManager != null) {
            bridgeManager.sendBleState(bleState);
        }
    }

    /**
     * 通过原生提供给H5
     *
     * @param blePower 功率
     */
    public void notifyBlePower(int blePower) {
        if (bridgeManager != null) {
            bridgeManager.sendBLEPower(blePower);
        }
    }

    /**
     * 通过原生提供给H5
     *
     * @param data 数据
     */
    public void notifyBleStatus(String data) {
        if (bridgeManager != null) {
            bridgeManager.sendBLEStatusData(data);
        }
    }

    /**
     * 由原生代理H5的http请求
     */
    public void proxyNativeHttp(String data, TreeMap<String, String> params, int methodType, int callbackId, IMethodCallBack callBack) {
        // Hands a page HTTP request, with its parameters, method type and callback id, to the
        // bridge manager; the call is ignored while there is no bridge manager.
        if (bridgeManager != null) {
            bridgeManager.relNativeProxyHttp(data, params, methodType, callbackId, callBack);
        }
    }




    //Ble Methods
    protected abstract void loadRealTimeData(IH5BleCallBack callBack);


    protected abstract void loadHistoryData(IH5BleHistroyCallBack callBack);

    //Ble Methods
    protected abstract void clearHistory();

    //Ble Methods
    protected abstract void loadTimeData(IH5BleCallBack callBack);

    //Ble Methods
    protected abstract void writeTimeData(IH5BleCallBack callBack);


    // 页面显示时调用
    protected abstract void initBle();

    // 页面销毁时调用
    protected abstract void releaseBle();


}

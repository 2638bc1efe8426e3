/*
 * Keeps one process-wide object that builds the bind, QR bind, Wi-Fi input, data and test API
 * objects on first request and caches each one. Callers get them through the getters, and
 * release() tears them down. The bind API is unsubscribed, has its server info cleared and its
 * scan stopped. The data API is unsubscribed. Every cached reference is then set to null, so the
 * next getter call builds a fresh object. An API version number is also stored here for callers.
 */
package com.calsalio.bind.logic;

import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceHotProductBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.bind.logic.sdk.BindApi;
import com.calsalio.bind.logic.sdk.DataApi;
import com.calsalio.bind.logic.sdk.QrBindApi;
import com.calsalio.bind.logic.sdk.TestApi;
import com.calsalio.bind.logic.sdk.WiFiInputApi;

/****************
 *
 * 发起添加设备的初始化
 *
 */
public class HeTBindApi {
    /**
     * Built once by getInstance; release() does not reset it, it only clears the cached sub-APIs.
     */
    private static HeTBindApi instance = null;

    private TestApi testApi;
    private BindApi bindApi;
    private QrBindApi qrBindApi;
    private WiFiInputApi wiFiInputApi;
    private DataApi dataApi;
    private int apiVersion = 0;

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each building one.
     */
    public static HeTBindApi getInstance() {
        if (instance == null) {
            synchronized (HeTBindApi.class) {
                if (instance == null) {
                    instance = new HeTBindApi();
                }
            }
        }
        return instance;
    }

    public void registerModels(){
        //在使用AppDelegate之前需要调用此方法，注册所有实现了AppDelegate接口的Module的Model类
        AppDelegate.addModelClass(SSidInfoBean.class,
                DeviceProductBean.class,
                DeviceBrandBean.class,
                DeviceTypeIdBean.class,
                DeviceHotProductBean.class,
                DeviceAllDataBean.class);
    }

    /**
     * Only the bind and data APIs get teardown calls before being dropped. The Wi-Fi input, QR and
     * test APIs are just set to null. After this, each getter builds a new object.
     */
    public void release() {
        if (bindApi != null) {
            bindApi.unsubscribeAll();
            bindApi.setServerInfo(null);
            bindApi.stopScan();
            bindApi = null;
        }

        if (dataApi != null) {
            dataApi.unsubscribeAll();
            dataApi = null;
        }
        if(wiFiInputApi != null){
            wiFiInputApi = null;
        }

        if(qrBindApi != null){
            qrBindApi = null;
        }

        if(testApi != null){
            testApi = null;
        }
    }

    /**
     * The object is built on the first call, and the same one is returned until release() clears
     * it. The other sub-API getters follow the same pattern.
     */
    public TestApi getTestApi() {
        if (testApi == null) {
            testApi = new TestApi();
        }

        return testApi;
    }

    public DataApi getDataApi() {
        if (dataApi == null) {
            dataApi = new DataApi();
        }

        return dataApi;
    }

    public QrBindApi getQrBindApi() {
        if (qrBindApi == null) {
            qrBindApi = new QrBindApi();
        }
        return qrBindApi;
    }
    public WiFiInputApi getWiFiInputApi(){
        if(wiFiInputApi == null){
            wiFiInputApi = new WiFiInputApi();
        }
        return wiFiInputApi;

    }
    public BindApi getBindApi() {
        if (bindApi == null) {
            bindApi = new BindApi();
        }
        return bindApi;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    /**
     * Defaults to 0; this class only stores and returns it and never reads it itself.
     */
    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }
}

/*
 * Builds Retrofit calls for two MQTT endpoints: fetching the connection config and requesting a
 * transfer. Each call picks its URL path from the HTTP version, the current host and
 * AppNetDelegate.IS_OPEN_PLATFORM. It then signs the parameters with that path, adding token and
 * timestamp. The calls subscribe on the io scheduler and deliver on the main thread.
 */
package com.calsalio.mqtt.sdk.api;

import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.mqtt.sdk.bean.MqttConnBean;
import com.calsalio.mqtt.sdk.services.MqttService;

import rx.Observable;

public class MqttApi {
    private static MqttApi instance = null;
    private MqttService service;

    private void initService() {
        OkHttpTag tag = new OkHttpTag(this.getClass().getName());
        service = RetrofitManager.getRetrofit(tag).create(MqttService.class);
    }

    /**
     * Lazily created singleton with double-checked locking. initService runs on every call, so
     * each caller gets a service freshly created from RetrofitManager, tagged with this class's
     * name.
     */
    public static MqttApi getInstance() {
        if (instance == null) {
            synchronized (MqttApi.class) {
                if (instance == null) {
                    instance = new MqttApi();
                }
            }
        }
        instance.initService();
        return instance;
    }

    public Observable<MqttConnBean> getMqttConfig() {
        HetParamsMerge params = new HetParamsMerge();

        String path = "/"+AppNetDelegate.getHttpVersion()+"/mqtt/getConfig";
        String host = AppGlobalHost.getHost();
        // Paths are chosen in order: the default, then the host match, then the platform flag.
        // When IS_OPEN_PLATFORM is false, the device path wins whatever the host is.
        if(host.contains("dp") || host.contains("50"))//为开放平台
            path = "/"+AppNetDelegate.getHttpVersion()+"/app/open/mqtt/getConfig";
        if(!AppNetDelegate.IS_OPEN_PLATFORM)
            path = "/"+AppNetDelegate.getHttpVersion()+"/device/mqtt/getConfig";

        // The final path is passed to setPath before signing, so the path must be settled first.
        return service.getConfig(path, params.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }


    /**
     *  转发集合申请
     * @param isPush 是否为主动推送
     * @param transferType 类型
     */
    public Observable<String> requireTransfer(String isPush, String transferType) {
        HetParamsMerge params = new HetParamsMerge();
        String path = "/"+AppNetDelegate.getHttpVersion()+"/mqtt/transferRequire";
        String host = AppGlobalHost.getHost();
        if(host.contains("dp") || host.contains("50"))//为开放平台
            path = "/"+AppNetDelegate.getHttpVersion()+"/app/open/mqtt/transferRequire";
        // Both values are added as plain request parameters before the path is chosen and the set
        // is signed.
        params.add("isPush", isPush);
        params.add("transferType", transferType);

        if(!AppNetDelegate.IS_OPEN_PLATFORM)
            path = "/"+AppNetDelegate.getHttpVersion()+"/device/mqtt/transferRequire";
        return service.transferRequire(path, params.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams()).compose(RxSchedulers._io_main());
    }
}

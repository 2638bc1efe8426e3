/*
 * Registers a deviceId for push or removes the registration, through two form-encoded POSTs on
 * JPushApiService. bindPush sends fixed deviceType and pushPattern values with the given deviceId.
 * unbindPush sends only what HetParamsMerge derives from the path and flags. One lazily created
 * instance, reached through getInstance, holds the service.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import rx.Observable;

/**
 * 推送设备API
 *
 */

public class JPushApi {
    private static volatile JPushApi instance = null;
    private JPushApiService jPushApiService;

    private JPushApi(){
        jPushApiService = RetrofitManager.getRetrofit(new OkHttpTag(this.getClass().getName())).create(JPushApiService.class);
    }

    public static JPushApi getInstance(){
        if (instance == null){
            synchronized (JPushApi.class){
                if (instance == null){
                    instance = new JPushApi();
                }
            }
        }
        return instance;
    }

    /**
     * 绑定推送
     * @param deviceId
     */
    public Observable<ApiResult<String>> bindPush(String deviceId){
        // deviceType "3" and pushPattern "2" are fixed for every call; only deviceId varies, and
        // all three are sent as form fields.
        Map<String, String> params = new HetParamsMerge()
                .add("deviceType", "3")
                .add("pushPattern", "2")
                .add("deviceId", deviceId)
                .setPath("/v1/push/bind")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return jPushApiService.bindPush("/v1/push/bind", params)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 解绑推送
     */
    public Observable<ApiResult<String>> unbindPush(){
        // No deviceId is sent, so the unbind carries no device-specific field of its own.
        Map<String, String> params = new HetParamsMerge()
                .setPath("/v1/push/unbind")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return jPushApiService.unbindPush("/v1/push/unbind", params)
                .compose(RxSchedulers.<ApiResult<String>>io_main());
    }

}

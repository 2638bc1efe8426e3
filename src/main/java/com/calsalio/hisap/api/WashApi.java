/*
 * Fetches a device's paged washing records through a lazily created singleton. The singleton
 * builds a WashService from RetrofitManager once. getWashingList turns its arguments into a
 * HetParamsMerge parameter map, passes it to the GET service method, and composes the result with
 * io_main. The caller subscribes to run it.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.WashBean;

import rx.Observable;

/**
 * description: 获取洗涤设备日志
 */

public class WashApi {

    /**
     * volatile lets threads reading the field outside the lock see a fully constructed instance.
     */
    private static volatile WashApi instance = null;
    private WashService service;

    /**
     * The private constructor leaves getInstance as the only way to obtain a WashApi.
     */
    private WashApi() {
        service = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(WashService.class);
    }


    /**
     * Double-checked locking builds the instance once and avoids locking on later calls.
     */
    public static WashApi getInstance() {
        if (instance == null) {
            synchronized (WashApi.class) {
                if (instance == null) {
                    instance = new WashApi();
                }
            }
        }
        return instance;
    }


    /**
     * 获取记录
     */
    public Observable<ApiResult<WashBean>> getWashingList(final String deviceId, final int pageIndex, final int pageRows) {
        // Page size comes from the caller. pageIndex 1 with pageRows 10 is sent as "1" and "10".
        // Unlike the purifier calls, sign is false and no appId is added.
        return service.getWashingList("/v1/app/customization/mavell/getWashingList", new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("pageIndex", String.valueOf(pageIndex))
                .add("pageRows", String.valueOf(pageRows))
                .setPath("/v1/app/customization/mavell/getWashingList")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams()).compose(RxSchedulers.<ApiResult<WashBean>>io_main());

    }


}

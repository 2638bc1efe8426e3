/*
 * Binds a device through a single signed, form-encoded POST to /v1/device/bind. The request is
 * built from the product id, optional hardware identifiers, the time zone and a fixed version
 * value.
 */
package com.calsalio.hisap.api;

import android.text.TextUtils;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.hisap.utils.TimeUtils;

import java.util.Map;

import rx.Observable;

/**
 * 绑定设备API
 */

public class BindApi {
    private static volatile BindApi instance = null;
    private BindApiService bindApiService;


    public BindApi() {
        bindApiService = RetrofitManager.getRetrofit(new OkHttpTag(this.getClass().getName())).create(BindApiService.class);
    }

    public static BindApi getInstance() {
        if (instance == null) {
            synchronized (BindApi.class) {
                if (instance == null) {
                    instance = new BindApi();
                }
            }
        }
        return instance;
    }

    /**
     * 注册绑定设备
     *
     * @param productId
     * @param mac
     * @param imei
     */
    public Observable<ApiResult<DeviceBean>> bindDevice(int productId, String mac, String imei) {
        HetParamsMerge merge = new HetParamsMerge();
        // mac and imei are each optional, and TextUtils.isEmpty treats null and "" alike, so an
        // empty one is left out of the map rather than sent blank. With mac "" and imei "123",
        // only imei is added.
        if (!TextUtils.isEmpty(mac)) {
            merge.add("mac", mac);
        }
        if (!TextUtils.isEmpty(imei)) {
            merge.add("imei", imei);
        }
        // This is the only request builder in the package with sign(true). The time zone comes
        // from TimeUtils.getTimeZone(), and version is fixed at "1.1".
        Map<String, String> params = merge.add("appId", "YOUR_APP_ID")
                .add("productId", String.valueOf(productId))
                .add("timeZone", String.valueOf(TimeUtils.getTimeZone()))
                .add("version", "1.1")
                .setPath("/v1/device/bind")
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams();

        return bindApiService.bindDevice("/v1/device/bind", params)
                .compose(RxSchedulers.<ApiResult<DeviceBean>>io_main());
    }
}

/*
 * Retrofit interface for the device endpoints. The path argument fills the {path} placeholder
 * unencoded, so a full multi-segment path can be passed.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.DeviceGroupBean;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 获取设备列表服务
 */
interface DeviceService {

    /**
     * 获取设备列表接口
     *
     * @param path
     * @param params
     */
    @GET("{path}")
    Observable<ApiResult<DeviceGroupBean>> getDeviceList(@Path(value = "path", encoded = true) String path,
                                                         @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> operateCommonlyUsedDevice(@Path(value = "path", encoded = true) String path,
                                                            @FieldMap Map<String, String> params);

}

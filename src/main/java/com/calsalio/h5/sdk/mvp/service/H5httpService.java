/*
 * Retrofit calls that H5 pages use to reach the cloud, with the whole path given at call time.
 */
package com.calsalio.h5.sdk.mvp.service;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * H5页面代理的云端请求；path为完整请求路径
 */
public interface H5httpService {

    /**
     * encoded = true keeps the slashes in a path such as "/v1/device/get" instead of escaping
     * them; the params go into the query string.
     */
    @GET("{path}")
    Observable<ApiResult<Object>> get(@Path(value = "path", encoded = true) String path,
                                      @QueryMap Map<String, String> params);

    /**
     * The params are sent as a form-encoded POST body.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> post(@Path(value = "path", encoded = true) String path,
                                       @FieldMap Map<String, String> params);

    /**
     * Same form POST as post, but the data is parsed as a DeviceBean.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<DeviceBean>> getDeviceInfo(@Path(value = "path", encoded = true) String path,
                                                    @FieldMap Map<String, String> params);
}

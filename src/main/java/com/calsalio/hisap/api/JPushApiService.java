package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 绑定推送服务
 *
 */

interface JPushApiService {

    /**
     * 绑定推送
     * @param path
     * @param params
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> bindPush(@Path(value = "path", encoded = true) String path,
                                           @FieldMap Map<String, String> params);

    /**
     * 解绑推送
     * @param path
     * @param params
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> unbindPush(@Path(value = "path", encoded = true) String path,
                                           @FieldMap Map<String, String> params);
}

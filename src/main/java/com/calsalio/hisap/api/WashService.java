package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.WashBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * description: 获取设备洗涤记录
 */

interface WashService {

    /**
     * 获取记录
     */
    @GET("{path}")
    Observable<ApiResult<WashBean>> getWashingList(@Path(value = "path", encoded = true) String url, @QueryMap Map<String, String> params);

}

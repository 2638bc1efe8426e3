package com.calsalio.hisap.api;

import com.google.gson.JsonObject;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.PropertyBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 报警API
 */

public interface AlarmApiService {

    /**
     * 获取所有安全属性
     *
     * @param params
     */
    @GET("{path}")
    Observable<ApiResult<List<PropertyBean>>>
    getAllErrorProperty(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    /**
     * 分页获取历史报警数据
     *
     * @param params
     */
    @GET("{path}")
    Observable<ApiResult<JsonObject>>
    getAllErrorData(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);
}

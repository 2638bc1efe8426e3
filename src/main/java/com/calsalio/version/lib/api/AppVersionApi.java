/*
 * Retrofit declaration for the version lookup: a GET on a caller-supplied, unescaped path with map
 * query parameters, emitting one wrapped AppVersionBean.
 */
package com.calsalio.version.lib.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.version.lib.bean.AppVersionBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface AppVersionApi {

    @GET("{path}")
    Observable<ApiResult<AppVersionBean>> queryAppVersion(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> map);

}

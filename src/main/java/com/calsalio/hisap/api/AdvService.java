/*
 * Retrofit interface for the advertisement list: a GET whose whole relative URL comes from the
 * path argument, left unencoded so its slashes survive, with params as the query string.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.AdvListBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

interface AdvService {
    @GET("{path}")
    Observable<ApiResult<AdvListBean>> getAdvList(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);
}

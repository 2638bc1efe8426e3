/*
 * Retrofit GET endpoint for plug version lookup: path is inserted unencoded as the whole relative
 * URL, so slashes survive, and params become the query string.
 */
package com.calsalio.h5.sdk.mvp.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface H5VersionPlugApi {
    @GET("{path}")
    Observable<ApiResult<H5DevicePlugBean>> getPlugVersion(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);
}

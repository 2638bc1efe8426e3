/*
 * Retrofit GET declarations for purifier history in which the caller passes the endpoint path and
 * the parameter map sent as the query string.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.PurifyRecordDataModel;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 空气净化器运行记录数据下载接口
 */

interface PurifyRecordService {

	/**
	 * Payload is parsed as a PurifyRecordDataModel.
	 */
	@GET("{path}")
	Observable<ApiResult<PurifyRecordDataModel>> getHistory(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

	/**
	 * Returns only a String payload in the ApiResult.
	 */
	@GET("{path}")
	Observable<ApiResult<String>> cleanHistory(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

}

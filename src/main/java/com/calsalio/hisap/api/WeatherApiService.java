/*
 * Retrofit GET declarations for weather, city list and location in which the caller supplies the
 * path and the query parameters.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.LocationCityBean;
import com.calsalio.hisap.model.WeatherBean;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 天气相关接口
 */
interface WeatherApiService {

	/**
	 * 获取天气
	 *
	 */
	@GET("{path}")
	Observable<ApiResult<WeatherBean>> getWeather(@Path(value = "path", encoded = true) String url, @QueryMap Map<String, String> params);


	/**
	 * Returns the body as a String rather than an ApiResult.
	 */
	@GET("{path}")
	Observable<String> getCityList(@Path(value = "path", encoded = true) String url, @QueryMap Map<String, String> params);


	/**
	 * Location payload is parsed as a LocationCityBean.
	 */
	@GET("{path}")
	Observable<ApiResult<LocationCityBean>> getLocation(@Path(value = "path", encoded = true) String url, @QueryMap Map<String, String> params);



}

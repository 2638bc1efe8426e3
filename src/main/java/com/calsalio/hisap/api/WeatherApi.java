/*
 * Provides weather, city-list and location lookups through a lazily created singleton. The
 * singleton holds one WeatherApiService built by RetrofitManager. Each method builds its parameter
 * map with HetParamsMerge (sign off, accessToken and timeStamp on), calls the matching service
 * method, and composes the result with io_main. getWeather and getLocation substitute the fixed
 * value "ip" when the caller gives no city.
 */
package com.calsalio.hisap.api;

import android.text.TextUtils;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.LocationCityBean;
import com.calsalio.hisap.model.WeatherBean;

import rx.Observable;

/**
 * 天气相关接口
 */

public class WeatherApi {


	/**
	 * volatile ensures other threads see the instance only after its constructor has finished.
	 */
	private static volatile WeatherApi instance = null;

	private WeatherApiService service;

	/**
	 * Double-checked locking means at most one instance is created, even if several threads call
	 * at once.
	 */
	public static WeatherApi getInstance() {
		if (instance == null) {
			synchronized (WeatherApi.class) {
				if (instance == null) {
					instance = new WeatherApi();
				}
			}
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only entry point.
	 */
	private WeatherApi() {
		service = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(WeatherApiService.class);
	}

	/**
	 * 获取天气
	 */
	public Observable<ApiResult<WeatherBean>> getWeather(final String city) {
		// TextUtils.isEmpty is true for both null and "", so getWeather(null) and getWeather("")
		// both send city=ip. A space-only string such as " " is not empty and is sent unchanged.
		final String defaultCity = "ip";
		return service.getWeather("/v1/web/env/weather/clife/now",
				new HetParamsMerge().add("city", TextUtils.isEmpty(city) ? defaultCity : city)
						.setPath("/v1/web/env/weather/clife/now").isHttps(true).sign(false)
						.accessToken(true).timeStamp(true)
						.getParams()).compose(RxSchedulers.<ApiResult<WeatherBean>>io_main());
	}

	/**
	 * 获取城市列表
	 */
	public Observable<String> getCityList() {
		// Returns the raw String body, not an ApiResult, so the caller parses the list itself.
		return service.getCityList("/v1/web/env/weather/city/getCityList",
				new HetParamsMerge().setPath("/v1/web/env/weather/city/getCityList").isHttps(true).sign(false)
						.accessToken(true).timeStamp(true)
						.getParams()).compose(RxSchedulers.<String>io_main());
	}


	/**
	 * 查询所在地
	 */
	public Observable<ApiResult<LocationCityBean>> getLocation(final String location) {
		final String defaultCity = "ip";
		// The location argument is sent under the key "city", with the same empty-to-"ip"
		// substitution as getWeather.
		return service.getLocation("/v1/web/env/location/get",
				new HetParamsMerge().add("city", TextUtils.isEmpty(location) ? defaultCity : location)
						.setPath("/v1/web/env/location/get").isHttps(true).sign(false)
						.accessToken(true).timeStamp(true)
						.getParams()).compose(RxSchedulers.<ApiResult<LocationCityBean>>io_main());
	}
}

/*
 * Builds and sends the air-purifier history requests through one lazily created singleton. The
 * singleton holds a Retrofit-generated PurifyRecordService. Each public method fills a
 * HetParamsMerge with business fields and request options, then passes the resulting map and the
 * endpoint path to the service. It composes the call with the shared io_main transformer and hands
 * the Observable to the caller, who must subscribe to run it.
 */
package com.calsalio.hisap.api;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.PurifyRecordDataModel;
import com.calsalio.hisap.utils.TimeUtils;

import rx.Observable;

/**
 * 空气净化器运行记录调用Api
 */

public class PurifyRecordApi {


	/**
	 * volatile makes a fully constructed instance visible to every thread that reads it outside
	 * the synchronized block in getInstance.
	 */
	private static volatile PurifyRecordApi instance = null;
	private PurifyRecordService service;

	/**
	 * Creates the Retrofit service once per instance, tagging the OkHttp client with this class
	 * name.
	 */
	private PurifyRecordApi() {
		service = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(PurifyRecordService.class);
	}


	/**
	 * Double-checked locking. The first check skips the lock once the instance exists, and the
	 * second check inside the lock stops two racing threads from each building one.
	 */
	public static PurifyRecordApi getInstance() {
		if (instance == null) {
			synchronized (PurifyRecordApi.class) {
				if (instance == null) {
					instance = new PurifyRecordApi();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取记录
	 */
	public Observable<ApiResult<PurifyRecordDataModel>> getPurifyHistory(final int days, final int pageIndex, final String deviceId) {
		// The same path string goes to both the Retrofit call and setPath, so keep the two equal
		// when editing. Numbers are sent as decimal strings: days 7 and pageIndex 2 become "7" and
		// "2". pageRows is fixed at 20, so pageIndex 2 asks for the second block of 20 rows.
		return service.getHistory("/v1/app/customization/desayairpurifier/getHistory", new HetParamsMerge()
				.add("appId", "YOUR_APP_ID")
				.add("days", days + "")
				.add("timeZone", TimeUtils.getTimeZone() + "")
				.add("pageIndex", pageIndex + "")
				.add("pageRows", "20")//当前仅使用20条
				.add("deviceId", deviceId)
				.setPath("/v1/app/customization/desayairpurifier/getHistory")
				.isHttps(true)
				.sign(true)
				.accessToken(true)
				.timeStamp(true)
				.getParams())
				.compose(RxSchedulers.<ApiResult<PurifyRecordDataModel>>io_main());
	}


	/**
	 * 清空记录
	 */
	public Observable<ApiResult<String>> cleanPurifyHistory(final String deviceId) {
		// Sends only appId and deviceId plus the HetParamsMerge options, with the same path
		// duplicated into setPath.
		return service.cleanHistory("/v1/app/customization/desayairpurifier/cleanHistory", new HetParamsMerge()
				.add("appId", "YOUR_APP_ID")
				.add("deviceId", deviceId)
				.setPath("/v1/app/customization/desayairpurifier/cleanHistory")
				.isHttps(true)
				.sign(true)
				.accessToken(true)
				.timeStamp(true)
				.getParams())
				.compose(RxSchedulers.<ApiResult<String>>io_main());
	}

}

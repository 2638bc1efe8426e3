/*
 * Requests alarm data for one device: its list of error properties and a paged history of error
 * records. Each method builds a parameter map with HetParamsMerge and passes the endpoint path
 * both to setPath and to the matching AlarmApiService GET call. The result is then composed with
 * RxSchedulers.io_main(). The single shared instance is created on the first getInstance call.
 */
package com.calsalio.hisap.api;

import com.google.gson.JsonObject;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.PropertyBean;

import java.util.List;
import java.util.Map;

import rx.Observable;

public class AlarmApi {
    private static volatile AlarmApi instance = null;
    private AlarmApiService alarmApiService;

    public AlarmApi() {
        alarmApiService = RetrofitManager.getRetrofit(new OkHttpTag(this.getClass().getName())).create(AlarmApiService.class);
    }

    /**
     * Double-checked locking: the volatile field lets a thread that sees a non-null instance skip
     * the lock. The second check inside the lock stops two racing threads from each constructing
     * one.
     */
    public static AlarmApi getInstance() {
        if (instance == null) {
            synchronized (AlarmApi.class) {
                if (instance == null) {
                    instance = new AlarmApi();
                }
            }
        }
        return instance;
    }

    public Observable<ApiResult<List<PropertyBean>>> getAllErrorProperty(String deviceId) {
        HetParamsMerge merge = new HetParamsMerge();
        Map<String, String> params = merge.add("appId", "YOUR_APP_ID")
                .add("deviceId", deviceId)
                .setPath("/v1/app/manage/common/errorProperty/getAllErrorProperty")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return alarmApiService.getAllErrorProperty("/v1/app/manage/common/errorProperty/getAllErrorProperty", params)
                .compose(RxSchedulers.<ApiResult<List<PropertyBean>>>io_main());
    }

    /**
     * The body is left as a raw JsonObject and is not mapped to a bean. pageIndex and pageRows are
     * sent as decimal strings, so 2 and 20 become "2" and "20".
     */
    public Observable<ApiResult<JsonObject>> getAllErrorData(String deviceId, int pageIndex, int pageRows) {
        HetParamsMerge merge = new HetParamsMerge();
        Map<String, String> params = merge.add("appId", "YOUR_APP_ID")
                .add("deviceId", deviceId)
                .add("pageIndex", String.valueOf(pageIndex))
                .add("pageRows", String.valueOf(pageRows))
                .setPath("/v1/device/data/getAllErrorData")
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams();
        return alarmApiService.getAllErrorData("/v1/device/data/getAllErrorData", params)
                .compose(RxSchedulers.<ApiResult<JsonObject>>io_main());
    }
}

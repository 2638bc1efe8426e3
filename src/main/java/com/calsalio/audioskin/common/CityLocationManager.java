/*
 * Holds two process-wide CityLocationModel values and fills them from an HTTP GET that locates the
 * city by IP. requestCityLocation forwards the result or error to an optional caller callback. On
 * success it stores the same model in both cityLocation and savedCityLocation.
 */
package com.calsalio.audioskin.common;

import com.calsalio.audioskin.mode.CityLocationModel;
import com.calsalio.http.HetHttp;
import com.calsalio.http.callback.SimpleCallBack;
import com.calsalio.http.exception.ApiException;

import rx.Subscription;

/**
 * 城市定位管理类
 */

public class CityLocationManager {
    /**
     * Both start as empty models, so the getters return non-null objects before any request or
     * setter runs.
     */
    private static CityLocationModel cityLocation = new CityLocationModel();
    private static CityLocationModel savedCityLocation = new CityLocationModel();

    public static CityLocationModel getCityLocation() {
        return cityLocation;
    }

    public static CityLocationModel getSavedCityLocation() {
        return savedCityLocation;
    }

    public static void setCityLocation(CityLocationModel cityLocation) {
        CityLocationManager.cityLocation = cityLocation;
    }

    public static void setSavedCityLocation(CityLocationModel savedCityLocation) {
        CityLocationManager.savedCityLocation = savedCityLocation;
    }


    /** 根据IP获取城市定位 */
    public static Subscription requestCityLocation(final SimpleCallBack<CityLocationModel> callBack) {
        // The city parameter carries the value "ip" (Constants.ipKey). The returned Subscription
        // lets the caller unsubscribe; callBack may be null.
        return HetHttp.get(Constants.URL.cityLocationUrl).params(Constants.RequestParams.cityKey, Constants.ipKey)
                .execute(new SimpleCallBack<CityLocationModel>() {
                    @Override
                    public void onError(ApiException e) {
                        if (callBack != null) {
                            callBack.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(CityLocationModel t) {
                        // The caller's callback runs before both fields are updated, so inside it
                        // the getters still return the previous models.
                        if (callBack != null) {
                            callBack.onSuccess(t);
                        }
                        setSavedCityLocation(t);
                        setCityLocation(t);
                    }
                });
    }
}

/*
 * Stores two city records in one private preferences file, under two separate key sets: a chosen
 * city and a located city. Each save method writes one record and its matching get method reads it
 * back into a CityBean. requestLocationCity asks WeatherApi for the located city and reports the
 * outcome to a callback. saveUserLocation converts a Baidu location fix into a UserLocationBean
 * and caches it in ACache under a fixed key, which getUserLocation reads back. Every member is
 * static, and no state is kept in memory.
 */
package com.calsalio.hisap.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.h5.sdk.bean.UserLocationBean;
import com.calsalio.hisap.api.WeatherApi;
import com.calsalio.hisap.model.CityBean;
import com.calsalio.hisap.model.LocationCityBean;
import com.calsalio.log.Logc;

import rx.functions.Action1;

/**
 * 读取定位城市管理类
 */

public class CityLocationManager
{
    /**
     * Never instantiated; callers use the static methods.
     */
    private CityLocationManager()
    {
    }

    /**
     * Both records live in this one file, so the key sets below must stay distinct.
     */
    private static final String PREFS_NAME = "location_city";
    private static final String CITY_CODE_KEY = "CITY_CODE";
    private static final String CITY_NAME_KEY = "CITY_NAME";
    private static final String CITY_ENGLISH_NAME_KEY = "CITY_ENGLISH_NAME";
    private static final String CITY_INDEX_KEY = "CITY_INDEX";

    /**
     * The LOCATION_ prefix keeps the located city apart from the CITY_ keys, so saving one record
     * never overwrites the other.
     */
    private static final String LOCATION_CITY_CODE_KEY = "LOCATION_CITY_CODE";
    private static final String LOCATION_CITY_NAME_KEY = "LOCATION_CITY_NAME";
    private static final String LOCATION_CITY_ENGLISH_NAME_KEY = "LOCATION_CITY_ENGLISH_NAME";
    private static final String LOCATION_CITY_INDEX_KEY = "LOCATION_CITY_INDEX";

    /**
     * 读取城市
     *
     * @param context 上下文
     * @return 城市bean，context为空时返回null
     */
    public static CityBean getCity(Context context)
    {
        CityBean cityBean = null;

        if (context != null)
        {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            // A bean is returned even if nothing was ever saved; its fields are then all null, so
            // callers must test the fields, not the bean, for absence.
            cityBean = new CityBean();

            cityBean.setCode(prefs.getString(CITY_CODE_KEY, null));
            cityBean.setCityName(prefs.getString(CITY_NAME_KEY, null));
            cityBean.setCityEnglishName(prefs.getString(CITY_ENGLISH_NAME_KEY, null));
            cityBean.setCityIndex(prefs.getString(CITY_INDEX_KEY, null));
        }

        return cityBean;
    }

    /**
     * 保存城市
     *
     * @param cityBean 城市bean
     * @param context  上下文
     */
    public static void saveCity(CityBean cityBean, Context context)
    {
        // With null input nothing is written, and the previous values stay stored.
        if (cityBean == null || context == null)
        {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        // On Android, putString with a null value removes the key, so a null field here reads back
        // as null in getCity.
        editor.putString(CITY_CODE_KEY, cityBean.getCode());
        editor.putString(CITY_NAME_KEY, cityBean.getCityName());
        editor.putString(CITY_ENGLISH_NAME_KEY, cityBean.getCityEnglishName());
        editor.putString(CITY_INDEX_KEY, cityBean.getCityIndex());

        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getCity call in the same process sees the new values straight away.
        editor.apply();
    }

    /**
     * 读取定位城市
     *
     * @param context 上下文
     * @return 定位城市bean，context为空时返回null
     */
    public static CityBean getLocationCity(Context context)
    {
        CityBean cityBean = null;

        if (context != null)
        {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            // Same behaviour as getCity, reading the LOCATION_ keys instead.
            cityBean = new CityBean();

            cityBean.setCode(prefs.getString(LOCATION_CITY_CODE_KEY, null));
            cityBean.setCityName(prefs.getString(LOCATION_CITY_NAME_KEY, null));
            cityBean.setCityEnglishName(prefs.getString(LOCATION_CITY_ENGLISH_NAME_KEY, null));
            cityBean.setCityIndex(prefs.getString(LOCATION_CITY_INDEX_KEY, null));
        }

        return cityBean;
    }

    /**
     * 保存定位城市
     *
     * @param cityBean 城市bean
     * @param context  上下文
     */
    public static void saveLocationCity(CityBean cityBean, Context context)
    {
        if (cityBean == null || context == null)
        {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(LOCATION_CITY_CODE_KEY, cityBean.getCode());
        editor.putString(LOCATION_CITY_NAME_KEY, cityBean.getCityName());
        editor.putString(LOCATION_CITY_ENGLISH_NAME_KEY, cityBean.getCityEnglishName());
        editor.putString(LOCATION_CITY_INDEX_KEY, cityBean.getCityIndex());

        editor.apply();
    }

    /**
     * 请求定位城市
     *
     * @param callBack 请求定位城市回调接口
     */
    public static void requestLocationCity(final LocationCityCallBack callBack)
    {
        WeatherApi.getInstance().getLocation(null).
                subscribe(new Action1<ApiResult<LocationCityBean>>()
                {
                    @Override
                    public void call(ApiResult<LocationCityBean> result)
                    {
                        handleLocationCityResult(callBack, result);
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        handleLocationCityError(callBack, throwable);
                    }
                });
    }

    /**
     * Only code 0 counts as success, and its data is passed on as is. Any other code is reported
     * as null, so each response reaches the callback exactly once.
     */
    private static void handleLocationCityResult(LocationCityCallBack callBack, ApiResult<LocationCityBean> result)
    {
        if (result.getCode() == 0)
        {
            LocationCityBean locationCityBean = result.getData();

            if (callBack != null)
            {
                callBack.onLocationCityResult(locationCityBean);
            }
        }
        else
        {
            if (callBack != null)
            {
                callBack.onLocationCityResult(null);
            }
        }
    }

    /**
     * A failed request gives the callback the same null as a non-zero code, so callers cannot tell
     * the two apart.
     */
    private static void handleLocationCityError(LocationCityCallBack callBack, Throwable throwable)
    {
        if (callBack != null)
        {
            callBack.onLocationCityResult(null);
        }

        throwable.printStackTrace();
    }

    /**
     * 请求定位城市回调接口
     */
    public interface LocationCityCallBack
    {
        /**
         * Receives null on a non-zero result code or a request error.
         */
        void onLocationCityResult(LocationCityBean locationCityBean);
    }

    /**
     * 保存定位信息到APP
     *
     * @param context    上下文
     * @param locationBD 百度定位信息
     */
    public static void saveUserLocation(Context context, BDLocation locationBD)
    {
        if (context == null || locationBD == null)
        {
            return;
        }

        UserLocationBean userLocation = new UserLocationBean();

        userLocation.setLatitude(locationBD.getLatitude());
        userLocation.setLongitude(locationBD.getLongitude());
        // Divides by 3.6 to turn km/h into m/s, for example 36 becomes 10.
        userLocation.setSpeed(locationBD.getSpeed() / 3.6);
        // The fix radius from BDLocation is stored as the accuracy value.
        userLocation.setAccuracy(locationBD.getRadius());
        userLocation.setAltitude(locationBD.getAltitude());
        userLocation.setAddress(locationBD.getAddrStr());
        userLocation.setName(locationBD.getStreet());
        userLocation.setCityName(locationBD.getCity());

        // Each call replaces the single cached snapshot, and getUserLocation must read back the
        // same key.
        ACache.get(context).put("UserLocationBean", userLocation);

        Logc.e("-----setUserLocationBean----- " + GsonUtil.getInstance().toJson(userLocation));
    }

    /**
     * 读取保存在APP中的定位信息
     *
     * @param context 上下文
     * @return 用户当前定位
     */
    public static UserLocationBean getUserLocation(Context context)
    {
        return context == null ? null :
                (UserLocationBean) ACache.get(context).getAsObject("UserLocationBean");
    }
}

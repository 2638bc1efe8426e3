/*
 * Gives a fallback user location from the system network provider's last known fix. It never
 * requests a fresh fix.
 */
package com.calsalio.h5.sdk.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.calsalio.basic.AppDelegate;
import com.calsalio.h5.sdk.bean.UserLocationBean;

import rx.functions.Action1;

/**
 * APP没有提供定位时，用系统网络定位（基站/WiFi/IP）最近一次的位置
 */
public class IpLocationApi {

    /**
     * Runs on the calling thread and reports exactly once, through onResult or through onError.
     */
    public static void getLocationForIpAddress(Action1<UserLocationBean> onResult, Action1<Throwable> onError) {
        try {
            LocationManager manager = (LocationManager) AppDelegate.getAppContext().getSystemService(Context.LOCATION_SERVICE);
            // A missing location service or a provider with no cached fix both leave location
            // null.
            Location location = manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            UserLocationBean bean = null;
            if (location != null) {
                bean = new UserLocationBean();
                bean.setLatitude(location.getLatitude());
                bean.setLongitude(location.getLongitude());
                bean.setSpeed(location.getSpeed());
                bean.setAccuracy(location.getAccuracy());
                bean.setAltitude(location.getAltitude());
            }
            // onResult receives null when no fix exists, so callers must handle a null bean.
            onResult.call(bean);
        } catch (Exception e) {
            // Any thrown exception lands here, for example a SecurityException when location
            // permission is missing.
            onError.call(e);
        }
    }
}

/*
 * Reads the active network from ConnectivityManager to answer availability, connection and Wi-Fi
 * questions.
 */
package com.calsalio.basic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no service or no active network; the callers below then
        // answer false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 有可用网络；没有context时按可用处理
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            // A null context reports true here and in isConnected, but false in isWifi.
            return true;
        }
        NetworkInfo info = activeInfo(context);
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        if (context == null) {
            return true;
        }
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        // Only the active network is checked, and being Wi-Fi does not mean it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

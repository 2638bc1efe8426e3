/*
 * Collects device and app facts for network requests: a User-Agent string, a stored strategy value
 * read from shared preferences through the app context, the model, package, version code and
 * connection type. Most lookups fall back to an empty string, 0 or NONE instead of throwing.
 */
package com.calsalio.basic.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.calsalio.basic.AppNetDelegate;

/**
 * 本机和应用的信息
 */
public class SystemInfoUtils {

    /**
     * 请求头User-Agent：应用id、系统版本、机型和应用版本
     */
    public static String getUserAgent(Context context, String appId) {
        String version = "";
        String pkg = "";
        if (context != null) {
            pkg = context.getPackageName();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
                version = info.versionName == null ? "" : info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For appId "10" on Android 9, model Pixel, package com.a.b and version 1.2, the fixed
        // prefix is followed by "/10 (Android 9; Pixel) com.a.b/1.2"; a null context leaves both
        // package and version empty.
        return "HeT/" + appId + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") " + pkg + "/" + version;
    }

    /**
     * 服务器保存的策略(AppDelegate取得后存入)，作请求的cookie；没有时为空串
     */
    public static String getClifeStrategy() {
        Context context = AppNetDelegate.getAppContext();
        // This is null when the app context is not yet set or the key was never stored, and both
        // cases become an empty string.
        String strategy = context == null ? null : SharePreferencesUtil.getString(context, "strategy");
        return strategy == null ? "" : strategy;
    }

    public static String getModelName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * WIFI、MOBILE或NONE
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than WiFi, Ethernet for example, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}

/*
 * Lazy singleton with no state. isApFitEnabled answers whether the manual hotspot step applies,
 * which is on API 29 and above, and startApFit opens the system Wi-Fi settings screen for the user
 * to make that connection.
 */
package com.calsalio.bind.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

/**
 * AP配网适配：从 Android 10 起应用不能自己连上设备热点，连接超时后由用户到系统WiFi设置里手动连接
 */
public class ApFitManager {
    private static ApFitManager instance = null;

    public static ApFitManager getInstance() {
        if (instance == null) {
            synchronized (ApFitManager.class) {
                if (instance == null) {
                    instance = new ApFitManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否需要用户手动连接设备热点
     */
    public boolean isApFitEnabled() {
        // Q is API level 29, so any earlier release returns false and skips the manual step.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 打开系统WiFi设置，去连接设备热点
     */
    public void startApFit(Activity activity) {
        // Plain settings action with no extras; the user picks the device hotspot by hand.
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}

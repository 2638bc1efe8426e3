/*
 * A global one-second click throttle whose static state is shared by every caller in the process.
 */
package com.calsalio.hetloginuisdk.utils;

import android.os.SystemClock;

/**
 * 防止重复点击：距上一次放行的点击不足间隔时不放行
 */
public class FastClickUtils {

    /**
     * 两次放行的最小间隔（毫秒）
     */
    private static final long MIN_CLICK_INTERVAL = 1000;

    /**
     * Starts one interval in the past, so the very first call is allowed even when elapsedRealtime
     * is still near 0 just after boot.
     */
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}

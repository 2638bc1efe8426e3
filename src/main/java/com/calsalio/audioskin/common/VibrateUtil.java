package com.calsalio.audioskin.common;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动工具类
 */
public class VibrateUtil {

    /**
     * @param mContext
     * @param pattern   自定义震动模式 。
     *                  数组中数字的意义依次为【等待/开启/等待/开启....】
     *                  时长的单位是毫秒
     * @param repeate   重复震动的起始下标：
     *                  如果设置为0，则从pattern的0下标开始重复；
     *                  如果设置为1，则从pattern的1下标开始重复；
     *                  如果不想重复设置为-1。
     */
    public static void vibratePattern(Context mContext,long[] pattern, int repeate) {
        // Needs the VIBRATE permission. repeate must be -1 or an index inside pattern. A repeating
        // pattern continues until cancelled.
        Vibrator vibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, repeate);
    }

    /**
     * 简单震动
     *
     * @param mContext
     * @param milliseconds 持续多长时间，单位是毫秒
     */
    public static void vibrate2(Context mContext, long milliseconds) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
        // A single vibration that never repeats.
        vibrator.vibrate(milliseconds);
    }
}

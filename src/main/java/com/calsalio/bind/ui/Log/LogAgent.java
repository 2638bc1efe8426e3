/*
 * Reports screen resume, screen pause and custom events to Umeng's MobclickAgent, but only while
 * one static switch is on. Until setEnabled(true) is called, every record call does nothing.
 */
package com.calsalio.bind.ui.Log;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class LogAgent {

    /**
     * Off by default and static, so one setEnabled call affects every caller in the process.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        LogAgent.enabled = enabled;
    }

    public static void recordResume(Context context) {
        if (enabled) {
            MobclickAgent.onResume(context);
        }
    }

    public static void recordPause(Context context) {
        if (enabled) {
            MobclickAgent.onPause(context);
        }
    }

    public static void recordEvent(Context context, String key) {
        if (enabled) {
            MobclickAgent.onEvent(context, key);
        }
    }
}

// Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry). It keeps the
// configuration and counts page resumes/pauses locally; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static UMAnalyticsConfig config;
    private static int resumed;
    private static int paused;
    private static int events;

    public static void startWithConfigure(UMAnalyticsConfig configure) {
        config = configure;
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        paused++;
    }

    public static void onEvent(Context context, String eventId) {
        events++;
    }

    public static class UMAnalyticsConfig {
        public final Context context;
        public final String appKey;
        public final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
        }
    }
}

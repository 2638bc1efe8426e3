/*
 * Static helpers that build an explicit Intent, attach an optional Bundle, start the activity,
 * apply a transition and optionally finish the caller. The shorter overloads delegate to the
 * longest one with a null bundle, no finish and the platform slide animations.
 */
package com.calsalio.basic.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 打开界面：新界面从右侧进入，可带参数、结束当前界面、指定动画
 */
public class AppTools {

    public static void startForwardActivity(Activity activity, Class<?> cls) {
        startForwardActivity(activity, cls, null, false);
    }

    public static void startForwardActivity(Activity activity, Class<?> cls, boolean isFinish) {
        startForwardActivity(activity, cls, null, isFinish);
    }

    public static void startForwardActivity(Activity activity, Class<?> cls, Bundle bundle, boolean isFinish) {
        startForwardActivity(activity, cls, bundle, isFinish, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public static void startForwardActivity(Activity activity, Class<?> cls, Bundle bundle, boolean isFinish, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        // Called right after starting the activity so the transition applies to this launch.
        activity.overridePendingTransition(enterAnim, exitAnim);
        if (isFinish) {
            // Finishing after the start removes the caller from the back stack, so Back skips it.
            activity.finish();
        }
    }

    public static void startForResultActivity(Activity activity, Class<?> cls, int requestCode, Bundle bundle, boolean isFinish) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // requestCode comes back to this activity's onActivityResult.
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        if (isFinish) {
            activity.finish();
        }
    }
}

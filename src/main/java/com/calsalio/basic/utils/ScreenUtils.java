/*
 * Status bar and screen orientation helpers for an Activity: it reads the status bar height from
 * the platform dimension resource, makes the status bar transparent with content drawn under it,
 * and forwards a requested orientation.
 */
package com.calsalio.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏和屏幕方向
 */
public class ScreenUtils {

    public static int getStatusBarHeight(Context context) {
        // The resource is looked up by name at run time; getIdentifier gives 0 when the platform
        // has no such resource, and the height then falls back to 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 状态栏透明，内容延伸到状态栏下
     */
    public static void initStatusBarColorTransparent(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag would override setStatusBarColor, so it is cleared first, and
            // the window must draw the system bar backgrounds for the transparent color to apply.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * @param orientation ActivityInfo.SCREEN_ORIENTATION_*
     */
    public static void setScreenOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }
}

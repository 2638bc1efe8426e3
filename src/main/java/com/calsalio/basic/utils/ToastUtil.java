/*
 * Shows short or long toasts through the application context, so a toast holds no Activity; a null
 * context or message shows nothing.
 */
package com.calsalio.basic.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtil {

    public static void showToast(Context context, String msg) {
        showShortToast(context, msg);
    }

    public static void showToast(Context context, int resId) {
        // The resource is resolved to text first and then follows the same short-toast path.
        showShortToast(context, context.getString(resId));
    }

    public static void showShortToast(Context context, String msg) {
        if (context != null && msg != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, String msg) {
        if (context != null && msg != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }
}

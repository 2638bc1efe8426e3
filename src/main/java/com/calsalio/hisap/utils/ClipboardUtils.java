/*
 * Copies text to the system clipboard, using the old text ClipboardManager on releases before
 * Honeycomb and a plain-text ClipData on the newer ClipboardManager otherwise. A null context or
 * an empty message is logged and rejected with an IllegalArgumentException.
 */
package com.calsalio.hisap.utils;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

public class ClipboardUtils {

    private static final String TAG = ClipboardUtils.class.getSimpleName();

    /**
     * <p>
     * 将信息拷贝到系统剪贴板
     */
    @NonNull
    @SuppressWarnings("deprecation")
    public static void copyToClipboard(final Context context, final String message) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one ends up in the
        // exception branch.
        if (context != null && !TextUtils.isEmpty(message)) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard
                        = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(message);
            } else {
                android.content.ClipboardManager clipboard
                        = (android.content.ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip
                        = android.content.ClipData.newPlainText(null, message);
                clipboard.setPrimaryClip(clip);
            }
        } else {
            // The error is logged before throwing, so it still reaches the log if a caller catches
            // the exception.
            Log.e(TAG, "copyToClipboard: fail, context: " + context + ", message: " + message);
            throw new IllegalArgumentException(
                    "copyToClipboard: fail, context: " + context + ", message: " + message);
        }
    }
}

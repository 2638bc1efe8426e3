package com.calsalio.audioskin.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main looper. Its owner removes its messages when it goes away, so a posted
 * runnable or message never outlives the screen that posted it.
 */
public class WeakHandler extends Handler {

    public WeakHandler() {
        super(Looper.getMainLooper());
    }

    public WeakHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}

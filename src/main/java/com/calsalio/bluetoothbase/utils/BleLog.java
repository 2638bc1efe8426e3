package com.calsalio.bluetoothbase.utils;

import android.util.Log;

/**
 * Log of the BLE library, under one tag.
 */
public class BleLog {
    private static final String TAG = "BleLog";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}

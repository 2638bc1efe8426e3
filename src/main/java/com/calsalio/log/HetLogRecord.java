/*
 * Keeps one shared log object that holds the Android context, the log directory and the upload
 * switch, and starts or stops the upload service. init must run first with a non-null context;
 * until then getContext, getLogDirectory and startUpload throw IllegalArgumentException, while
 * stopUpload does nothing. None of the public static flags is read in this class.
 */
package com.calsalio.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.log.crash.CrashHandler;
import com.calsalio.log.utils.HetLogFileUtil;
import com.calsalio.log.utils.HetLogSDCardUtil;

public class HetLogRecord {
    public static final String TAG = "HetLogSdk";
    private static HetLogRecord instance;
    public static boolean initialized = false;
    public static boolean consoleLogEnabled = true;
    public static boolean fileLogEnabled = true;
    public static boolean crashLogEnabled = true;
    public static boolean uploadLogEnabled = true;
    public static boolean networkLogEnabled = true;
    public static boolean debugLogEnabled = true;
    private static boolean uploadEnabled = true;
    public Context context;
    private static String logDir;
    private Intent uploadIntent;

    private HetLogRecord() {
    }

    /**
     * Creates the instance lazily; the second null check inside the class lock keeps two threads
     * that both saw null from each building one.
     */
    public static HetLogRecord getInstance() {
        if (instance == null) {
            synchronized (HetLogRecord.class) {
                if (instance == null) {
                    instance = new HetLogRecord();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        ensureContext();
        // An Activity is swapped for its application context and the field is overwritten, so
        // later calls return the application context.
        if ((context instanceof Activity)) {
            context = context.getApplicationContext();
        }
        return context;
    }

    public HetLogRecord setLogDirectory(Context context, String dir) {
        // A null or empty dir falls back to the default directory for the given context; logDir is
        // static, so every caller shares it.
        if (TextUtils.isEmpty(dir))
            logDir = HetLogSDCardUtil.getDefaultLogDir(context);
        else {
            logDir = dir;
        }
        return this;
    }

    public String getLogDirectory() {
        ensureContext();
        if (TextUtils.isEmpty(logDir)) {
            logDir = HetLogSDCardUtil.getDefaultLogDir(context);
        }
        return logDir;
    }


    public void init(Context context) {
        if (context == null) {
            Logc.e(TAG, "context can not be null!");
        } else {
            this.context = context;
            initialized = true;
            Logc.e(TAG, "HetLogSdk initSuccess");
            // In test mode logs are kept locally and never uploaded
            if (HetLogFileUtil.isTestMode()) {
                // Set again on every successful init, so a later init outside test mode turns
                // uploading back on.
                uploadEnabled = false;
                Logc.testMode = true;
            } else {
                uploadEnabled = true;
            }
            CrashHandler.getInstance().init();
        }
    }

    private void ensureContext() {
        if (this.context == null)
            throw new IllegalArgumentException(
                    "context is null, HetLogRecord need init first!");
    }

    public void startUpload() {
        ensureContext();
        if (!uploadEnabled) {
            Logc.e(TAG, "because of testing, need not upload ");
            return;
        }

        // Kept in a field so stopUpload can stop the same service; setPackage limits the intent to
        // this app's own package.
        uploadIntent = new Intent("com.calsalio.log.action.startLogUploadService");
        uploadIntent.setPackage(this.context.getPackageName());
        this.context.startService(uploadIntent);
    }

    public void stopUpload() {
        if ((this.context != null) && (this.uploadIntent != null))
            this.context.stopService(this.uploadIntent);
    }
}

/*
 * Chooses the log root: the app's external files directory when external storage is mounted and
 * that directory is available, otherwise the app's internal files directory.
 */
package com.calsalio.log.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 日志存储位置
 */
public class HetLogSDCardUtil {

    /**
     * SD 卡可用时为应用的外部文件目录，否则为应用的内部文件目录。
     */
    public static String getDefaultLogDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        // getExternalFilesDir can return null even while storage reports mounted, which this
        // fallback covers.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}

/*
 * Reads one application-level meta-data value from the manifest as text.
 */
package com.calsalio.hisap.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取清单 application 节点的 meta-data
 */
public class PackageManagerUitls {

    /**
     * 没有该项时返回 null
     */
    public static String getMetaData(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // metaData is null when the application declares no meta-data at all.
        if (info.metaData == null || info.metaData.get(key) == null) {
            return null;
        }
        // Non-string values become text, so an integer 5 comes back as "5".
        return String.valueOf(info.metaData.get(key));
    }
}

/*
 * Static helpers with no state. isMiui reads a system property through reflection on the hidden
 * SystemProperties class. openPermissionSettings launches the MIUI permission editor for this
 * package, falling back to the standard app-details screen when nothing handles the MIUI action.
 */
package com.calsalio.bind.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * MIUI 适配：MIUI 的相机权限在它自己的权限编辑页里打开
 */
public class MiuiUtils {

    /**
     * MIUI 的系统属性 ro.miui.ui.version.name 不为空
     */
    public static boolean isMiui() {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            // get(key, default) returns the empty default when the property is unset, giving
            // false. Any reflection failure, such as a missing class or method, also ends as
            // false.
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name", ""));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 打开 MIUI 的应用权限编辑页，没有该页时打开系统的应用详情页
     */
    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        // A null result means no installed activity handles the MIUI action; checking first avoids
        // ActivityNotFoundException from startActivity.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }
}

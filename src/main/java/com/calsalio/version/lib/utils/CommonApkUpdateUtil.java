/*
 * Hands a downloaded APK file to the system installer. It uses a FileProvider content URI on
 * Android 7.0 and above, and a plain file URI below that.
 */
package com.calsalio.version.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.calsalio.basic.utils.SystemInfoUtils;

import java.io.File;

/**
 * 安装下载好的apk
 */
public class CommonApkUpdateUtil {

    /**
     * 打开系统安装界面
     *
     * @param context
     * @param path    apk文件路径
     */
    public static void installApk(Context context, String path) {
        // A null or empty path returns without starting anything.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0以上经FileProvider给安装程序读权限，authority为包名（同HetUpdateService）
            apkUri = FileProvider.getUriForFile(context, SystemInfoUtils.getPackageName(context), file);
        } else {
            // Before 7.0 the installer is given the file path directly.
            apkUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer, and the read grant gives the
        // installer access to the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}

/*
 * Local file helpers for H5 plug packages. All packages sit under the app's files directory in
 * h5/{productId}, and the version recorded at download time is read back by product folder name.
 */
package com.calsalio.h5.sdk.utils;

import android.content.Context;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;

import java.io.File;

/**
 * H5插件包的本地文件
 */
public class H5FileUtils {

    /**
     * H5插件包根目录（应用文件目录下的h5），不存在时创建
     */
    public static String getH5Folder(Context context) {
        File dir = new File(context.getFilesDir(), "h5");
        if (!dir.exists()) {
            // Later path building relies on this folder existing, so it is created on first use.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean isFileExists(String path) {
        // A null path counts as missing rather than throwing.
        return path != null && new File(path).exists();
    }

    /**
     * 目录下所有文件的字节数，目录不存在时为0
     */
    public static long getFolderSize(Context context, String path) {
        return path == null ? 0 : sizeOf(new File(path));
    }

    /**
     * Adds up file lengths recursively. Example: a page folder with files of 100 and 200 bytes
     * plus a subfolder holding 50 bytes gives 350.
     */
    private static long sizeOf(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles can return null, for example on an I/O error; that folder then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * 本地页面目录（h5/{productId}/page） -> 页面信息，页面地址即该目录（调用方再拼上index.html），版本为下载时记下的插件包版本
     */
    public static H5DevicePageMessBean getPageMessBean(String h5PageLocalPath) {
        H5DevicePageMessBean bean = new H5DevicePageMessBean();
        bean.setH5LocalPathUrl(h5PageLocalPath);
        // The parent folder's name is the productId, because pages sit at h5/{productId}/page;
        // this matches the key install writes.
        bean.setLibVersion(SharePreferencesUtil.getString(AppDelegate.getAppContext(),
                "H5_PRODUCTID_VERSION" + new File(h5PageLocalPath).getParentFile().getName()));
        return bean;
    }
}

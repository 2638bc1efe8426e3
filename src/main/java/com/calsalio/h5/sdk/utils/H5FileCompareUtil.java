/*
 * Checks and resets the SharedPreferences records that describe H5 packages cached on disk. A
 * product's cache counts as valid only when its stored page path exists, contains "/page", and the
 * folder above it has a positive size equal to the stored size. Every other outcome clears that
 * product's stored size, path and version. The common folder's record is kept only when its stored
 * value is set, the common directory exists under the H5 folder and the measured size matches the
 * stored size; otherwise the value and size are reset.
 */
package com.calsalio.h5.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.utils.SharePreferencesUtil;

import java.io.File;

/**
 * All state lives in SharedPreferences under keys built from the productId; the class holds none
 * itself.
 */
public class H5FileCompareUtil {
    /**
     * 验证缓存内容是否有效
     * */
    public static boolean isProductCacheValid(Context context,String productId){
        boolean isValid = false;
        // The key is the prefix followed directly by productId with no separator; productId 123
        // gives H5_PRODUCTID_URL_DEV123.
        String productDevUrl = SharePreferencesUtil.getString(context, ("H5_PRODUCTID_URL_DEV"+productId));
        if(TextUtils.isEmpty(productDevUrl)){
            clearProductCache(context,productId);
            return isValid;
        }
        //1检查目录是否存在
        if(!H5FileUtils.isFileExists(productDevUrl)){
            clearProductCache(context,productId);
            return isValid;
        }
        //2检查配置内容的合法性
        if(productDevUrl.contains("/page")){
            // replace removes every "/page" occurrence; /data/h5/123/page becomes /data/h5/123,
            // and that folder's size is measured.
            String folderPath = productDevUrl.replace("/page","");
            long localProductFolderSize = H5FileUtils.getFolderSize(context,folderPath);
            long sizeById = SharePreferencesUtil.getLong(context,"H5_PRODUCTID_SIZE"+productId);
            // Example: a measured size of 2048 and a stored 2048 passes, while a stored 0 (as
            // after a clear) or any difference clears the cache and returns false.
            if(sizeById<=0 || localProductFolderSize<=0 || localProductFolderSize != sizeById ) {
                clearProductCache(context,productId);
                return isValid;
            }
        }else{
            // A stored path without "/page" cannot be mapped to a folder, so it is treated as
            // invalid.
            clearProductCache(context,productId);
            return isValid;
        }
        //3能正常执行到此处那么该缓存有效
        isValid = true;
        return isValid;
    }

    /**
     * Unlike the product records, the stored value is read under the bare productId key, while the
     * size uses the H5_COMMON_SIZE prefix.
     */
    public static void resetCommonCacheIfStale(Context mContext,String productId) {
        //检测common文件夹是否存在 存在 和不存在 sdk缓存内容的处理    存在是读取话大小
        String commonSrc = SharePreferencesUtil.getString(mContext, productId
        );
        if (!TextUtils.isEmpty(commonSrc)) {
            String commonPath = getCommonDirPath(mContext);
            if (!TextUtils.isEmpty(commonPath)) {
                long locationFolderSize = H5FileUtils.getFolderSize(mContext, commonPath);
                //目录存在但大小为空
                long sizeFormJson = SharePreferencesUtil.getLong(mContext, "H5_COMMON_SIZE"+productId);
                // A non-positive size on either side counts as stale; return skips the equality
                // check below.
                if(locationFolderSize<=0 || sizeFormJson<=0){
                    SharePreferencesUtil.putString(mContext, productId, null);
                    SharePreferencesUtil.putLong(mContext, "H5_COMMON_SIZE"+productId,0l);
                    return;
                }
                // Equal sizes are the only case that leaves both records unchanged.
                if (locationFolderSize != sizeFormJson){
                    SharePreferencesUtil.putString(mContext, productId, null);
                    SharePreferencesUtil.putLong(mContext, "H5_COMMON_SIZE"+productId, 0);
                }
            }else{
                SharePreferencesUtil.putString(mContext, productId, null);
                SharePreferencesUtil.putLong(mContext, "H5_COMMON_SIZE"+productId,0l);
            }
        }else{
            SharePreferencesUtil.putString(mContext, productId, null);
            SharePreferencesUtil.putLong(mContext, "H5_COMMON_SIZE"+productId,0l);
        }
    }

    /*获取common文件夹的路径，不存在时返回null*/
    public static String getCommonDirPath(Context mContext) {
        // Returns null when the H5 folder is empty or common is missing; otherwise the path ends
        // with a trailing slash.
        String commonDirPath = null;
        String H5Folder = H5FileUtils.getH5Folder(mContext);
        if (!TextUtils.isEmpty(H5Folder)) {
            commonDirPath = H5Folder + "/common/";
            File file = new File(commonDirPath);
            if (!file.exists()) {
                commonDirPath = null;
            }
        }
        return commonDirPath;
    }

    /* 清除指定productId的缓存*/
    public static void clearProductCache(Context mContext,String productId){
        // These values make isProductCacheValid fail: size 0 fails the sizeById<=0 check, and a
        // null URL fails the empty check.
        SharePreferencesUtil.putLong(mContext, "H5_PRODUCTID_SIZE" + productId, 0);
        SharePreferencesUtil.putString(mContext, ("H5_PRODUCTID_URL_DEV" + productId), null);
        SharePreferencesUtil.putString(mContext, ("H5_PRODUCTID_VERSION" + productId), null);

    }
}

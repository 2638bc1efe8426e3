package com.calsalio.h5.sdk.utils;

import com.calsalio.basic.AppDelegate;

/**
 * H5版本查询的接口路径
 */
public class H5VersionUtil {
    /**
     * 按appSign、appType查询版本（与版本更新模块同一接口）
     */
    public static final String APP_VERSION_PATH = "/" + AppDelegate.getHttpVersion() + "/app/cms/app/upgrade/get";
    /**
     * 按产品查询设备H5插件包版本（同一接口，带productId、deviceId、curVersion）
     */
    public static final String PLUG_VERSION_PATH = APP_VERSION_PATH;
}

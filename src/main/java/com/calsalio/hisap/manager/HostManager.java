/*
 * Switches the app between three server environments. A single int (TYPE_TEST, TYPE_PRE or
 * TYPE_RELEASE) indexes three parallel arrays holding the SDK host, the CMS host and the portal
 * base URL. setHostType passes the chosen SDK host and an API version to the SDK, and keeps the
 * other two values for the URL builders. Until setHostType is called, the builders use the test
 * entries at index 0.
 */
package com.calsalio.hisap.manager;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.bind.logic.HeTBindApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @Description 环境变换的选择
 */
public class HostManager {

    private static final String HOST_DP = "https://dp.cloudnet.example";
    private static final String HOST_PRE_CMS = "https://pre.cms.cloud.example";
    private static final String HOST_CMS = "https://cms.cloud.example";

    private static final String URL_DP_PORTAL = "https://dp.cloudnet.example/portal";
    private static final String URL_PRE_PORTAL = "https://pre.cms.cloud.example/pre-portal";
    private static final String URL_WWW = "https://www.cloud.example";

    public static final int TYPE_TEST = 0; // AppGlobalHost.TEST_HOST
    public static final int TYPE_PRE = 1; // AppGlobalHost.PRE_HOST
    public static final int TYPE_RELEASE = 2; // AppGlobalHost.RELEASE_HOST

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_TEST, TYPE_PRE, TYPE_RELEASE})
    public @interface HostType {
    }

    /**
     * 数组下标与 {@link HostType} 的取值一一对应
     */
    private static final String[] SDK_HOSTS = {AppGlobalHost.TEST_HOST, AppGlobalHost.PRE_HOST, AppGlobalHost.RELEASE_HOST};
    private static final String[] CMS_HOSTS = {HOST_DP, HOST_PRE_CMS, HOST_CMS};
    private static final String[] PORTAL_URLS = {URL_DP_PORTAL, URL_PRE_PORTAL, URL_WWW};

    private String cmsHost = CMS_HOSTS[0];
    private String portalBaseUrl = PORTAL_URLS[0];

    private HostManager() {

    }

    public static HostManager getInstance() {
        return HostManager.SingleInstance.INSTANCE;
    }

    private static class SingleInstance {
        private static final HostManager INSTANCE = new HostManager();
    }

    /**
     * 设置环境变量
     *
     * @param hostType {@link HostType}, 注意：只能是以上定义的类型，不可越界
     */
    public void setHostType(@HostType int hostType) {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException here, before any host or
        // field has changed.
        AppGlobalHost.setHost(SDK_HOSTS[hostType]);
        // The API version runs opposite to the type: test 0 gives |0-2| = 2, pre 1 gives 1, and
        // release 2 gives 0.
        HeTBindApi.getInstance().setApiVersion(Math.abs(hostType - 2));
        cmsHost = CMS_HOSTS[hostType];
        portalBaseUrl = PORTAL_URLS[hostType];
    }

    /**
     * Plain concatenation, so the path must bring its own leading slash, for example "/news"
     * appended to the current CMS host. A null or empty path throws IllegalArgumentException.
     */
    public String buildCmsUrl(@NonNull String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path is null, please check");
        }
        return cmsHost + path;
    }


    /**
     * Same rules as buildCmsUrl, applied to the portal base URL chosen by setHostType.
     */
    public String buildPortalUrl(@NonNull String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("path is null, please check");
        }
        return  portalBaseUrl + path;
    }
}

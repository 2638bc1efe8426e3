/*
 * Holds the SDK-wide H5 settings in one lazily created instance. The settings are the application
 * context, the app sign and whether pages may use the web view cache. It also passes device-page
 * and location requests on to other singletons. The cache flag is read by X5WebView when a view is
 * constructed, and by clearCache when page storage is wiped.
 */
package com.calsalio.h5.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebStorage;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.biz.H5PlugManager;
import com.calsalio.h5.sdk.callback.IUserLocationInterface;

/**
 * H5 sdk入口：初始化、web view缓存、取设备页面插件包、APP提供的定位
 */
public class HetH5SdkManager {
    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static HetH5SdkManager instance = null;
    private Context context;
    private String appSign;
    private boolean webviewCache;

    public static HetH5SdkManager getInstance() {
        if (instance == null) {
            synchronized (HetH5SdkManager.class) {
                if (instance == null) {
                    instance = new HetH5SdkManager();
                }
            }
        }
        return instance;
    }

    public void inith5Sdk(Context context, String appSign) {
        // Keeps the application context rather than the caller's, so a long-lived singleton never
        // holds on to an Activity.
        this.context = context.getApplicationContext();
        this.appSign = appSign;
    }

    /**
     * true：页面使用web view缓存，clearCache不清除
     */
    public void setWebviewCache(boolean webviewCache) {
        this.webviewCache = webviewCache;
    }

    public boolean isWebviewCache() {
        return webviewCache;
    }

    /**
     * 不使用缓存时清除页面的本地存储
     */
    public void clearCache(Context context) {
        // With caching on, pages keep their stored data. With caching off, all Web Storage data of
        // every origin in the process is deleted, not only one device page's.
        if (!webviewCache) {
            WebStorage.getInstance().deleteAllData();
        }
    }

    /**
     * 取设备页面：结果以 HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS/FAILED + productId 事件给出
     */
    public void getH5Plug(Activity activity, DeviceBean deviceBean) {
        // Returns at once; the page path arrives later as a broadcast event, not as a return
        // value.
        H5PlugManager.getInstance().loadDevicePage(activity, deviceBean);
    }

    public void setUserLocation(IUserLocationInterface userLocationInterface) {
        // Stored on the JS bridge singleton, so the last interface set serves every page.
        AppJsNativeManager.getInstance().setUserLocationInterface(userLocationInterface);
    }
}

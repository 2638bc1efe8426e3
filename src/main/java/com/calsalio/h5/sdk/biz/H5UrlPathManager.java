/*
 * Opens a device's H5 page from its local plugin copy. checkH5Plug registers success and failure
 * listeners on the RxManage bus under event names ending in the product id, then asks
 * H5PlugManager to load the page. On success the listener loads index.html from the reported local
 * folder into the given H5BridgeManager; on failure it only logs. Either listener removes both.
 */
package com.calsalio.h5.sdk.biz;

import android.content.Context;
import android.net.Uri;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.h5.sdk.manager.H5BridgeManager;
import com.calsalio.log.Logc;

import java.io.File;

import rx.functions.Action1;

/**
 * 设备H5页面地址：经 H5PlugManager 取得本地插件页面后交给 H5BridgeManager 加载
 */
public class H5UrlPathManager {
    private static final String logTag = HetH5SdkBaseManager.TAG + H5UrlPathManager.class.getSimpleName();
    private static H5UrlPathManager instance = null;

    /**
     * Creates the shared instance lazily, taking the class lock only while it is still null.
     */
    public static H5UrlPathManager getInstance() {
        if (instance == null) {
            synchronized (H5UrlPathManager.class) {
                if (instance == null) {
                    instance = new H5UrlPathManager();
                }
            }
        }
        return instance;
    }

    public void checkH5Plug(Context context, DeviceBean deviceBean, final H5BridgeManager bridgeManager) {
        // Event names end in the product id; for product 12 the listener waits on
        // HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS12, so results for other products do not reach
        // it.
        final String productId = String.valueOf(deviceBean.getProductId());
        final String success = "HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS" + productId;
        final String failed = "HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + productId;
        RxManage.getInstance().register(success, new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Both listeners are dropped first, so a later event for this product does not
                // reload this bridge.
                RxManage.getInstance().unregister(success);
                RxManage.getInstance().unregister(failed);
                // The payload is cast to H5DevicePageMessBean; its local folder plus index.html
                // becomes a file URI.
                bridgeManager.loadUrl(Uri.fromFile(new File(((H5DevicePageMessBean) o).getH5LocalPathUrl(), "index.html")).toString());
            }
        });
        RxManage.getInstance().register(failed, new Action1<Object>() {
            @Override
            public void call(Object o) {
                RxManage.getInstance().unregister(success);
                RxManage.getInstance().unregister(failed);
                // Failure only logs; the web view is left as it was.
                Logc.e(logTag, "h5 plug failed: " + o);
            }
        });
        // Called after both listeners exist, so a result posted during this call is not missed.
        H5PlugManager.getInstance().loadDevicePage(context, deviceBean);
    }
}

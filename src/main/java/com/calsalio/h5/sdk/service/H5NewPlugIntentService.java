/*
 * Installs a plug package that the user has accepted. It uses the same install routine as
 * H5PlugIntentService, without a version query, and reports on the new-plug action so receivers
 * can tell this flow from the first load.
 */
package com.calsalio.h5.sdk.service;

import android.app.IntentService;
import android.content.Intent;

import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.bean.H5GetPlugBean;
import com.calsalio.h5.sdk.biz.H5BasePlugManager;

/**
 * 下载用户确认的新版本H5插件包，替换本地缓存，状态以本地广播发给 H5BasePlugManager
 */
public class H5NewPlugIntentService extends IntentService {

    public H5NewPlugIntentService() {
        super("H5NewPlugIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        H5DevicePlugBean plug = intent == null ? null : (H5DevicePlugBean) intent.getSerializableExtra("H5_DEVICE_PLUG_BEAN");
        // Uses newPlugAction rather than plugAction, so these statuses reach a different receiver.
        String action = H5BasePlugManager.getInstance().newPlugAction;
        if (plug == null) {
            H5PlugIntentService.send(this, action, new H5GetPlugBean(1005).setError(-1, "h5 plug is null"));
            return;
        }
        H5PlugIntentService.send(this, action, new H5GetPlugBean(1000));
        // install reads the productId from the bean, so the bean must carry it; the 1004 broadcast
        // sets it before sending.
        if (H5PlugIntentService.install(this, plug, action, 1003)) {
            H5PlugIntentService.send(this, action, new H5GetPlugBean(1006));
        }
    }
}

// Stand-in for the WeChat SDK's API (com.tencent.mm.sdk.openapi.IWXAPI); not the real SDK.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** hands a request to WeChat; its answer comes back through the app's .wxapi.WXEntryActivity */
    boolean sendReq(BaseReq req);

    /** reads WeChat's answer from the intent that started WXEntryActivity and passes it to handler */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

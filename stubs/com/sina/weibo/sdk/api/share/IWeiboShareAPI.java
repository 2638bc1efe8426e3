// Stand-in for the Weibo SDK's share API (com.sina.weibo.sdk.api.share.IWeiboShareAPI); not the real SDK.
// There is no Weibo app here: a registered API accepts the message it is handed, keeps it as the last
// shared one and answers the handler on the main thread (errCode 0, errMsg = the shared text);
// without an app key it answers errCode 2.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IWeiboShareAPI {

    /** the text of the last message the stand-in shared */
    public static volatile String lastShared;

    private final String appKey;
    private boolean registered;

    IWeiboShareAPI(String appKey) {
        this.appKey = appKey;
    }

    public boolean registerApp() {
        registered = appKey != null && !appKey.isEmpty();
        return registered;
    }

    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
                               final IWeiboHandler.Response handler) {
        final BaseResponse response = new BaseResponse();
        response.transaction = request.transaction;
        if (registered && request.multiMessage != null && request.multiMessage.textObject != null) {
            lastShared = request.multiMessage.textObject.text;
            response.errCode = 0;
            response.errMsg = lastShared;
        } else {
            response.errCode = 2;
            response.errMsg = "app not registered";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResponse(response);
            }
        });
        return registered;
    }
}

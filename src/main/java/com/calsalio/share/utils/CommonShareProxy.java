/*
 * Passes an activity result to the Weibo SsoHandler and to the share operate held by
 * HetThirdDelegate, each only when set, so the screen that started a share or login can pass the
 * result on.
 */
package com.calsalio.share.utils;

import android.app.Activity;
import android.content.Intent;

import com.calsalio.share.manager.CommonShareOperate;
import com.calsalio.share.manager.HetThirdDelegate;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * 把分享页的onActivityResult交给微博授权和QQ分享
 */
public class CommonShareProxy {

    private Activity activity;

    public CommonShareProxy(Activity activity) {
        this.activity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        HetThirdDelegate delegate = HetThirdDelegate.getInstance();
        SsoHandler ssoHandler = delegate.getSsoHandler();
        // The request code is not checked here, so each receiver that is set sees every result.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        CommonShareOperate operate = delegate.getShareOperate();
        if (operate != null) {
            operate.onActivityResult(requestCode, resultCode, data);
        }
    }
}

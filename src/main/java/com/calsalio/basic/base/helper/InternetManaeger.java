/*
 * Switches the request host: it stores the new host, clears the saved login, releases the OkHttp
 * and Retrofit managers and calls initOkHttp again with the Application. release drops the static
 * callbacks held by NetWorkSwitchActivity.
 */
package com.calsalio.basic.base.helper;

import android.app.Application;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.NetWorkSwitchActivity;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;

/**
 * 切换请求域名：换域名，清除登录，重建网络客户端
 */
public class InternetManaeger {
    private static final InternetManaeger instance = new InternetManaeger();

    public static InternetManaeger getInstnce() {
        return instance;
    }

    /**
     * @return 是否切换了
     */
    public boolean switchHost(Application app, String host) {
        // A null or empty host returns false and leaves the host, login and clients unchanged.
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        AppDelegate.setHost(host);
        TokenManager.getInstance().clearAuth();
        // Both managers are released before initOkHttp, which is called last, after the new host
        // is set.
        OkHttpManager.release();
        RetrofitManager.release();
        AppNetDelegate.initOkHttp(app);
        return true;
    }

    /**
     * 释放切换界面持有的回调
     */
    public void release() {
        NetWorkSwitchActivity.listener = null;
        NetWorkSwitchActivity.netWorkChangeCallback = null;
    }
}

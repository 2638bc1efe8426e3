/*
 * Process-wide singleton that wraps JPushInterface using the application context; init starts the
 * push SDK, and the alias methods bind push to a user or unbind it.
 */
package com.calsalio.hisap.manager;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送管理：初始化、按用户设置/清除别名
 */
public class JPushManager {
    private static JPushManager instance;
    private final Context context;

    private JPushManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity that
        // first created it.
        this.context = context.getApplicationContext();
    }

    public static synchronized JPushManager getInstance(Context context) {
        if (instance == null) {
            instance = new JPushManager(context);
        }
        return instance;
    }

    public void init() {
        JPushInterface.init(context);
    }

    /**
     * 别名设为用户id，结果回到主线程
     */
    public void setAlias(String alias, final SetAliasAndTagsCallBack callBack) {
        // Tags are passed as null; the lambda maps JPush's result code, 0 to onAliasSet and any
        // other code to onAliasFailed.
        JPushInterface.setAliasAndTags(context, alias, null, (code, a, tags) -> {
            // A null callback is allowed; the result is then dropped.
            if (callBack == null) {
                return;
            }
            if (code == 0) {
                callBack.onAliasSet();
            } else {
                callBack.onAliasFailed();
            }
        });
    }

    public void clearAlias() {
        // No callback is given, so the outcome of clearing is not reported.
        JPushInterface.setAliasAndTags(context, "", null, null);
    }

    /**
     * 退出登录后不再按该用户推送
     */
    public void onLogout() {
        clearAlias();
    }

    public interface SetAliasAndTagsCallBack {
        void onAliasSet();

        void onAliasFailed();
    }
}

/*
 * Keeps the login AuthModel in memory and in ACache under one key, reading the saved copy lazily
 * on first access once the app context exists. It also holds the timestamp sent with signed
 * requests.
 */
package com.calsalio.basic.data.api.token;

import android.content.Context;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.utils.ACache;

/**
 * 保存登录授权(存入ACache，重启后仍在)和与服务器对齐的时间戳
 */
public class TokenManager {
    private static final String AUTH_KEY = "het_auth_model";
    private static volatile TokenManager instance;

    private AuthModel authModel;
    /**
     * 请求带的时间戳，毫秒。每次请求读到同一个值，签名和参数才一致；服务器时间到来时更新
     */
    private long timestamp = System.currentTimeMillis();

    /**
     * Set once a read from ACache has happened or a model was set directly, so the cache is read
     * at most once and never overwrites a newer model.
     */
    private boolean loaded;

    private TokenManager() {
    }

    public static TokenManager getInstance() {
        if (instance == null) {
            synchronized (TokenManager.class) {
                if (instance == null) {
                    instance = new TokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存的授权在应用初始化(AppDelegate.init)后读出一次
     */
    private synchronized void load() {
        Context context = AppDelegate.getAppContext();
        // Before AppDelegate has a context nothing is read and loaded stays false, so a later call
        // tries again.
        if (!loaded && context != null) {
            loaded = true;
            Object o = ACache.get(context).getAsObject(AUTH_KEY);
            if (authModel == null && o instanceof AuthModel) {
                authModel = (AuthModel) o;
            }
        }
    }

    public AuthModel getAuthModel() {
        load();
        return authModel;
    }

    public synchronized void setAuthModel(AuthModel authModel) {
        this.authModel = authModel;
        // Marking loaded stops a later load from replacing this value with the cached one.
        loaded = true;
        Context context = AppDelegate.getAppContext();
        if (context != null) {
            if (authModel == null) {
                ACache.get(context).remove(AUTH_KEY);
            } else {
                ACache.get(context).put(AUTH_KEY, authModel);
            }
        }
    }

    public boolean isLogin() {
        AuthModel authModel = getAuthModel();
        // A model with a null or empty accessToken counts as logged out.
        return authModel != null && !TextUtils.isEmpty(authModel.getAccessToken());
    }

    public void clearAuth() {
        setAuthModel(null);
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 记下服务器时间；null(取网络时间失败)不改变
     */
    public void setTimestamp(Long serverTime) {
        if (serverTime != null) {
            timestamp = serverTime;
        }
    }
}

/*
 * Stores the WeChat auth model at two levels: an in-memory field and a disk ACache named
 * wx_auth_model, under the AUTH_MODEL key. Saving and clearing write to both levels. Reading falls
 * back to disk when the in-memory model has no access token, and a placeholder model keeps
 * getAuthModel from returning null. A separate timestamp starts at construction time and changes
 * only through setTimestamp.
 */
package com.calsalio.thirdlogin.manager;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.ACache;
import com.calsalio.thirdlogin.constant.HetThirdLoginConstant;
import com.calsalio.thirdlogin.model.WXAuthModel;

/**
 * 微信用户管理
 */
public class WXAccessTokenManager {
    private static final String CACHE_KEY = "wx_auth_model";
    private static volatile WXAccessTokenManager instance = null;
    private WXAuthModel authModel;
    /**
     * Holds the creation time of this manager until setTimestamp replaces it.
     */
    private Long timestamp = System.currentTimeMillis();

    private ACache cache;

    public WXAccessTokenManager() {
        cache = ACache.get(AppDelegate.getAppContext(), CACHE_KEY);//作为二级存储: Disk
        authModel = new WXAuthModel();
        // 默认设置返回值 防止空指针 保证体验
        authModel.setAccess_token("");
    }


    public static WXAccessTokenManager getInstance() {
        if (instance == null) {
            synchronized (WXAccessTokenManager.class) {
                if (instance == null) {
                    instance = new WXAccessTokenManager();

                }
            }
        }
        return instance;

    }

    /**
     * A null model is ignored. Otherwise it replaces the in-memory model and is written to disk.
     */
    public void saveAuthModel(WXAuthModel model) {
        if (model != null) {
            authModel = model;
            cache.put(HetThirdLoginConstant.AUTH_MODEL, authModel);

        }
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Falls back to disk only when the token is missing. If the disk has nothing stored, the
     * in-memory placeholder is returned.
     */
    public WXAuthModel getAuthModel() {
        //一级缓存没有从二级缓存取
        if (authModel == null || authModel.getAccess_token() == null || authModel.getAccess_token().equals("")) {
            Object object = cache.getAsObject(HetThirdLoginConstant.AUTH_MODEL);
            if (object != null) {
                authModel = (WXAuthModel) object;
            }

        }
        return authModel;
    }

    /**
     * Writes a placeholder with an empty token to disk as well, so a later getAuthModel fallback
     * reads the cleared model instead of an old token.
     */
    public void clearAuthModel() {
        WXAuthModel model = new WXAuthModel();
        model.setAccess_token("");
        authModel = model;
        cache.put(HetThirdLoginConstant.AUTH_MODEL, authModel);
    }


}

/*
 * Keeps the platform credentials in one process-wide object, so code far from the setup can read
 * them. HetThirdDelegate.Builder.create writes all five values at once. Until then every getter
 * returns null. HetThirdDelegate reads the Weibo key and redirect address from here.
 */
package com.calsalio.share.model;

/**
 * 第三方平台的appId/appKey，由HetThirdDelegate.Builder注册
 */
public class ThirdPlatformKey {

    /**
     * Created lazily under the class lock and never replaced, so every caller sees the same
     * values.
     */
    private static ThirdPlatformKey instance;

    private String weixinAppId;
    private String weixinAppSecret;
    private String qqAppId;
    private String sinaAppKey;
    private String sinaDirectUrl;

    public static synchronized ThirdPlatformKey getInstance() {
        if (instance == null) {
            instance = new ThirdPlatformKey();
        }
        return instance;
    }

    public String getWeixinAppId() {
        return weixinAppId;
    }

    public void setWeixinAppId(String weixinAppId) {
        this.weixinAppId = weixinAppId;
    }

    public String getWeixinAppSecret() {
        return weixinAppSecret;
    }

    public void setWeixinAppSecret(String weixinAppSecret) {
        this.weixinAppSecret = weixinAppSecret;
    }

    public String getQQAppId() {
        return qqAppId;
    }

    public void setQQAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public String getSinaAppKey() {
        return sinaAppKey;
    }

    public void setSinaAppKey(String sinaAppKey) {
        this.sinaAppKey = sinaAppKey;
    }

    public String getSinaDirectUrl() {
        return sinaDirectUrl;
    }

    public void setSinaDirectUrl(String sinaDirectUrl) {
        this.sinaDirectUrl = sinaDirectUrl;
    }
}

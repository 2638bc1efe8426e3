/*
 * Describes WeChat in the share configuration store: whether sharing to a friend, sharing to
 * Moments and login are offered, the app id used for login, and the positions of the friend and
 * Moments entries as decimal strings.
 */
package com.calsalio.share.model.config;

/**
 * 微信分享/登录配置，存放在HetShareDBHelper
 */
public class WXShareModel {

    private String wxOrderId;
    /**
     * HetThirdDelegate.Builder sets this to the same value as wxOrderId, which is "0" on every
     * create.
     */
    private String momentsOrderId;
    private boolean doShare;
    private boolean doMomentsShare;
    private boolean doLogin;
    private String wxLoginId;

    public String getWxOrderId() {
        return wxOrderId;
    }

    public void setWxOrderId(String wxOrderId) {
        this.wxOrderId = wxOrderId;
    }

    public String getMomentsOrderId() {
        return momentsOrderId;
    }

    public void setMomentsOrderId(String momentsOrderId) {
        this.momentsOrderId = momentsOrderId;
    }

    public boolean isDoShare() {
        return doShare;
    }

    public void setDoShare(boolean doShare) {
        this.doShare = doShare;
    }

    public boolean isDoMomentsShare() {
        return doMomentsShare;
    }

    public void setDoMomentsShare(boolean doMomentsShare) {
        this.doMomentsShare = doMomentsShare;
    }

    public boolean isDoLogin() {
        return doLogin;
    }

    public void setDoLogin(boolean doLogin) {
        this.doLogin = doLogin;
    }

    public String getWxLoginId() {
        return wxLoginId;
    }

    public void setWxLoginId(String wxLoginId) {
        this.wxLoginId = wxLoginId;
    }
}

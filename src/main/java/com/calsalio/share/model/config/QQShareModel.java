/*
 * Describes QQ in the share configuration store: whether sharing to friends, sharing to QQ Zone
 * and login are offered, the app id used for login, and the position of each share entry.
 * Positions are kept as decimal strings, and HetThirdDelegate.Builder gives QQ Zone the position
 * right after QQ.
 */
package com.calsalio.share.model.config;

/**
 * QQ分享/登录配置，存放在HetShareDBHelper
 */
public class QQShareModel {

    /**
     * A number as text, such as "2" when WeChat is registered before QQ.
     */
    private String qqOrderId;
    private String qqZoneOrderId;
    private boolean doShare;
    private boolean doQQZoneShare;
    private boolean doQQLogin;
    private String qqLoginId;

    public String getQqOrderId() {
        return qqOrderId;
    }

    public void setQqOrderId(String qqOrderId) {
        this.qqOrderId = qqOrderId;
    }

    public String getQqZoneOrderId() {
        return qqZoneOrderId;
    }

    public void setQqZoneOrderId(String qqZoneOrderId) {
        this.qqZoneOrderId = qqZoneOrderId;
    }

    public boolean isDoShare() {
        return doShare;
    }

    public void setDoShare(boolean doShare) {
        this.doShare = doShare;
    }

    public boolean isDoQQZoneShare() {
        return doQQZoneShare;
    }

    public void setDoQQZoneShare(boolean doQQZoneShare) {
        this.doQQZoneShare = doQQZoneShare;
    }

    public boolean isDoQQLogin() {
        return doQQLogin;
    }

    public void setDoQQLogin(boolean doQQLogin) {
        this.doQQLogin = doQQLogin;
    }

    public String getQqLoginId() {
        return qqLoginId;
    }

    public void setQqLoginId(String qqLoginId) {
        this.qqLoginId = qqLoginId;
    }
}

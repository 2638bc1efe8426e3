/*
 * Describes Weibo in the share configuration store: whether sharing and login are offered, the app
 * key used for login, and its share-list position.
 */
package com.calsalio.share.model.config;

/**
 * 新浪微博分享/登录配置，存放在HetShareDBHelper
 */
public class SinaShareModel {

    /**
     * Holds the share-list position as decimal text, for example "4" when WeChat and QQ are both
     * registered.
     */
    private String shareId;
    private boolean doShare;
    private boolean doLogin;
    private String sinaLoginId;

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public boolean isDoShare() {
        return doShare;
    }

    public void setDoShare(boolean doShare) {
        this.doShare = doShare;
    }

    public boolean isDoLogin() {
        return doLogin;
    }

    public void setDoLogin(boolean doLogin) {
        this.doLogin = doLogin;
    }

    public String getSinaLoginId() {
        return sinaLoginId;
    }

    public void setSinaLoginId(String sinaLoginId) {
        this.sinaLoginId = sinaLoginId;
    }
}

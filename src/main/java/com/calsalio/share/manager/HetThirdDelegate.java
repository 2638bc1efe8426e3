/*
 * Holds one process-wide delegate that passes webpage shares to a CommonShareOperate set from
 * outside, and keeps the Weibo SsoHandler until the activity result comes back. Its Builder copies
 * the registered ids into the ThirdPlatformKey singleton. It then saves one config record for each
 * of WeChat, QQ and Weibo to HetShareDBHelper. Each record is enabled only when its id is
 * non-empty, and each is given a share-list position. create returns the same object as
 * getInstance, and the keys read here stay null until create has run.
 */
package com.calsalio.share.manager;

import android.content.Context;

import com.calsalio.share.db.HetShareDBHelper;
import com.calsalio.share.model.CommonShareWebpage;
import com.calsalio.share.model.ThirdPlatformKey;
import com.calsalio.share.model.config.QQShareModel;
import com.calsalio.share.model.config.SinaShareModel;
import com.calsalio.share.model.config.WXShareModel;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * 第三方登录/分享入口：Builder注册各平台的appId，分享交给CommonShareOperate
 */
public class HetThirdDelegate {

    /**
     * Created lazily by getInstance and never reset; releaseResource clears the fields but keeps
     * this object.
     */
    private static HetThirdDelegate instance;

    private CommonShareOperate shareOperate;
    /**
     * Set by the code that starts Weibo authorization; CommonShareProxy hands activity results to
     * it.
     */
    private SsoHandler ssoHandler;

    public static synchronized HetThirdDelegate getInstance() {
        if (instance == null) {
            instance = new HetThirdDelegate();
        }
        return instance;
    }

    public void setShareOperate(CommonShareOperate shareOperate) {
        this.shareOperate = shareOperate;
    }

    public CommonShareOperate getShareOperate() {
        return shareOperate;
    }

    public void shareWebpage(CommonShareWebpage webpage) {
        // With no operate set, the webpage is dropped and nothing here calls its listener.
        if (shareOperate != null) {
            shareOperate.shareWebpage(webpage);
        }
    }

    public String getSinaAppKey() {
        return ThirdPlatformKey.getInstance().getSinaAppKey();
    }

    public String getSinaRedirectUrl() {
        return ThirdPlatformKey.getInstance().getSinaDirectUrl();
    }

    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }

    public void setSsoHandler(SsoHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }

    /**
     * Releases the operate before dropping the reference; shares are then ignored until
     * setShareOperate is called again.
     */
    public void releaseResource() {
        if (shareOperate != null) {
            shareOperate.release();
        }
        shareOperate = null;
        ssoHandler = null;
    }

    /**
     * 注册的平台写入分享配置库（HetShareDBHelper），分享页和登录页据此显示各平台；
     * 顺序号是各平台在分享页中的位置：微信/朋友圈、QQ/QQ空间、微博
     */
    public static class Builder {

        private Context context;
        private String qqAppId;
        private String weixinAppId;
        private String weixinAppSecret;
        private String sinaAppKey;
        private String sinaRedirectUrl;

        public Builder(Context context) {
            // Prefers the application context, so a builder kept around does not hold on to an
            // activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder registerQQ(String appId, String appSecret) {
            this.qqAppId = appId;
            return this;
        }

        public Builder registerWeixin(String appId, String appSecret) {
            this.weixinAppId = appId;
            this.weixinAppSecret = appSecret;
            return this;
        }

        public Builder registerSina(String appKey, String redirectUrl) {
            this.sinaAppKey = appKey;
            this.sinaRedirectUrl = redirectUrl;
            return this;
        }

        public HetThirdDelegate create() {
            // Overwrites every key, so a platform not registered on this builder is set back to
            // null even if an earlier create set it.
            ThirdPlatformKey key = ThirdPlatformKey.getInstance();
            key.setQQAppId(qqAppId);
            key.setWeixinAppId(weixinAppId);
            key.setWeixinAppSecret(weixinAppSecret);
            key.setSinaAppKey(sinaAppKey);
            key.setSinaDirectUrl(sinaRedirectUrl);

            // order is the next free share-list position: with WeChat and QQ registered, WeChat
            // and Moments get 0, QQ 2, QQ Zone 3 and Weibo 4; with only Weibo registered, Weibo
            // gets 0.
            int order = 0;
            WXShareModel wx = new WXShareModel();
            // An empty id counts as unregistered, the same as null, and this flag turns share,
            // Moments share and login on or off together.
            boolean hasWx = weixinAppId != null && weixinAppId.length() > 0;
            wx.setDoShare(hasWx);
            wx.setDoMomentsShare(hasWx);
            wx.setDoLogin(hasWx);
            wx.setWxLoginId(weixinAppId);
            wx.setWxOrderId(String.valueOf(order));
            wx.setMomentsOrderId(String.valueOf(order));
            // Only an enabled platform takes positions, so the next enabled platform moves into
            // the place a disabled one would have used.
            if (hasWx) {
                order += 2;
            }
            QQShareModel qq = new QQShareModel();
            boolean hasQQ = qqAppId != null && qqAppId.length() > 0;
            qq.setDoShare(hasQQ);
            qq.setDoQQZoneShare(hasQQ);
            qq.setDoQQLogin(hasQQ);
            qq.setQqLoginId(qqAppId);
            qq.setQqOrderId(String.valueOf(order));
            qq.setQqZoneOrderId(String.valueOf(order + 1));
            if (hasQQ) {
                order += 2;
            }
            SinaShareModel sina = new SinaShareModel();
            boolean hasSina = sinaAppKey != null && sinaAppKey.length() > 0;
            sina.setDoShare(hasSina);
            sina.setDoLogin(hasSina);
            sina.setSinaLoginId(sinaAppKey);
            sina.setShareId(String.valueOf(order));
            // A record is saved for each of the three platforms, disabled ones included, with
            // their flags set to false.
            HetShareDBHelper.save(context, wx);
            HetShareDBHelper.save(context, qq);
            HetShareDBHelper.save(context, sina);

            // Returns the shared singleton rather than a new delegate, so an operate set earlier
            // stays in place.
            return getInstance();
        }
    }
}

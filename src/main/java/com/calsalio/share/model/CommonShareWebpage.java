/*
 * Carries one share request from the caller, through HetThirdDelegate.shareWebpage, to
 * CommonShareOperate. It holds the target platform, the page text and links, and the listener for
 * the result. The platform is given at construction and can be changed later. All fields are plain
 * mutable values with no validation, and every field except the platform starts as null.
 */
package com.calsalio.share.model;

import com.calsalio.share.listener.ICommonShareListener;
import com.calsalio.share.manager.CommonSharePlatform;

/**
 * 分享的网页：标题、描述、链接、图片，以及结果回调
 */
public class CommonShareWebpage {

    private CommonSharePlatform sharePlatform;
    /**
     * Travels with the request so the code that performs the share can report back; it stays null
     * until setUiListener is called.
     */
    private ICommonShareListener uiListener;
    private String title;
    private String description;
    private String appName;
    private String targetUrl;
    private String webpageUrl;
    private String imgUrl;

    public CommonShareWebpage(CommonSharePlatform sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public CommonSharePlatform getSharePlatform() {
        return sharePlatform;
    }

    public void setSharePlatform(CommonSharePlatform sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public ICommonShareListener getUiListener() {
        return uiListener;
    }

    public void setUiListener(ICommonShareListener uiListener) {
        this.uiListener = uiListener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}

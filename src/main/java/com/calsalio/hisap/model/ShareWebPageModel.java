/*
 * Holds what a web-page share needs: title, description, app name, target and page URLs, and an
 * image URL. It is built either empty and then filled by setters, or all at once.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 分享的网页
 */
public class ShareWebPageModel implements Serializable {
    private String title;
    private String description;
    private String appName;
    /**
     * targetUrl and webpageUrl are separate fields; nothing here links them or checks either one.
     */
    private String targetUrl;
    private String webpageUrl;
    private String imgUrl;

    public ShareWebPageModel() {
    }

    /**
     * All six parameters are Strings, so swapping two in a call still compiles; keep the order
     * title, description, appName, targetUrl, webpageUrl, imgUrl.
     */
    public ShareWebPageModel(String title, String description, String appName, String targetUrl, String webpageUrl, String imgUrl) {
        this.title = title;
        this.description = description;
        this.appName = appName;
        this.targetUrl = targetUrl;
        this.webpageUrl = webpageUrl;
        this.imgUrl = imgUrl;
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

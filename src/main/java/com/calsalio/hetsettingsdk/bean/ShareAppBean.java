/*
 * Read-only share payload: title, description, image URL and two separate target URLs. Each getter
 * returns its own field, with no fallback from one URL to the other.
 */
package com.calsalio.hetsettingsdk.bean;

import java.io.Serializable;

/**
 * 设置页"推荐给好友"分享的内容
 */
public class ShareAppBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String shareAppTitle;
    private String shareAppDescription;
    private String shareImgUrl;
    private String shareTargetUrl;
    private String shareWebpageUrl;

    public String getShareAppTitle() {
        return shareAppTitle;
    }

    public String getShareAppDescription() {
        return shareAppDescription;
    }

    public String getShareImgUrl() {
        return shareImgUrl;
    }

    public String getShareTargetUrl() {
        return shareTargetUrl;
    }

    public String getShareWebpageUrl() {
        return shareWebpageUrl;
    }
}

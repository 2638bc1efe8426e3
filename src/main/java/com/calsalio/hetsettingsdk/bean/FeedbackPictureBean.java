/*
 * One stored picture: its server id and its URL, both read-only strings.
 */
package com.calsalio.hetsettingsdk.bean;

import java.io.Serializable;

/**
 * 反馈图片：id在提交反馈时带上，picUrl为图片地址
 */
public class FeedbackPictureBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String picUrl;

    public String getId() {
        return id;
    }

    public String getPicUrl() {
        return picUrl;
    }
}

/*
 * One message as received, with no setters except for status. Callers can change status locally,
 * for example from 1 to 2, while all other values keep what deserialization put in them.
 */
package com.calsalio.message.sdk.bean;

import java.io.Serializable;

/**
 * 一条消息
 */
public class MessageBean implements Serializable {
    private int messageId;
    private String title;
    private String description;
    /**
     * 运营消息的摘要，可含html
     */
    private String summary;
    private String icon;
    private String pictureUrl;
    /**
     * 业务参数：链接、好友id或设备id，随消息类型而定
     */
    private String businessParam;
    /**
     * 0纯描述，1可跳转/可接受
     */
    private int readonly;
    /**
     * 1未处理，2已同意
     */
    private int status;
    private long createTime;

    public int getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getBusinessParam() {
        return businessParam;
    }

    public int getReadonly() {
        return readonly;
    }

    public int getStatus() {
        return status;
    }

    /**
     * No check is made, so any int is stored, though only 1 and 2 carry a documented meaning.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }
}
